/*
 * Runnable that sets the activity's sdView to GONE when run; LiveActivity posts it through
 * runOnUiThread.
 */
package com.lordatra.freezone.ui;

import android.view.View;

public final class LiveHideRunnable implements Runnable {
    private LiveActivity activity;

    public LiveHideRunnable(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LiveActivity.getSdView(activity).setVisibility(View.GONE);
    }
}
