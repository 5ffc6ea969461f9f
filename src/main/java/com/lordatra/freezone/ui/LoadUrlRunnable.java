/*
 * Loads a fixed URL into a fixed WebView when run; the page client posts it to the main looper.
 */
package com.lordatra.freezone.ui;

import android.webkit.WebView;

public final class LoadUrlRunnable implements Runnable {
    private WebView view;
    private String url;

    public LoadUrlRunnable(WebView view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public final void run() {
        this.view.loadUrl(this.url);
    }
}
