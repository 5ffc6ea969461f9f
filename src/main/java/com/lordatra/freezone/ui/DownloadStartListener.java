/*
 * Download listener for the fragment's main WebView: it steps the view back one history entry when
 * possible, then passes the URL, Content-Disposition and MIME type to handleDownload. The user
 * agent and content length are ignored.
 */
package com.lordatra.freezone.ui;

import android.webkit.DownloadListener;

public final class DownloadStartListener implements DownloadListener {
    private LordatraWebFragment owner;

    public DownloadStartListener(LordatraWebFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        if (this.owner.webView.canGoBack()) {
            this.owner.webView.goBack();
        }
        LordatraWebFragment.handleDownload(this.owner, url, contentDisposition,
                mimetype);
    }
}
