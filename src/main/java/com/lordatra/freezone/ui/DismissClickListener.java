/*
 * Handles the OK button of the URL scheme alert: it dismisses the dialog, then closes the current
 * popup, if any. The null intent is never used because open is false.
 */
package com.lordatra.freezone.ui;

import android.app.AlertDialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    private LordatraWebFragment owner;
    private AlertDialog dialog;

    public DismissClickListener(LordatraWebFragment fragment, AlertDialog dialog) {
        this.owner = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        LordatraWebFragment.closePopup(this.owner, null, false);
    }
}
