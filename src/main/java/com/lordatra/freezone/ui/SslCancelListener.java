/*
 * Dialog button handler that rejects an SSL error by calling cancel on the held SslErrorHandler,
 * which stops the page load.
 */
package com.lordatra.freezone.ui;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslCancelListener implements DialogInterface.OnClickListener {
    private SslErrorHandler handler;

    public SslCancelListener(SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        this.handler.cancel();
    }
}
