/*
 * Runnable that sets the activity's sdView to VISIBLE when run; WebActivity posts it through
 * runOnUiThread.
 */
package com.lordatra.freezone.ui;

import android.view.View;

public final class WebShowRunnable implements Runnable {
    private WebActivity activity;

    public WebShowRunnable(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        WebActivity.getSdView(activity).setVisibility(View.VISIBLE);
    }
}
