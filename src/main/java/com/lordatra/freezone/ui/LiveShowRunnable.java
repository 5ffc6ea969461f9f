/*
 * Runnable that sets the activity's sdView to VISIBLE when run; LiveActivity posts it through
 * runOnUiThread.
 */
package com.lordatra.freezone.ui;

import android.view.View;

public final class LiveShowRunnable implements Runnable {
    private LiveActivity activity;

    public LiveShowRunnable(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LiveActivity.getSdView(activity).setVisibility(View.VISIBLE);
    }
}
