/*
 * Continue handler for the leave-app alert: it dismisses the dialog and, when an intent is held,
 * closes the current popup and starts that intent through closePopup. With a null intent only the
 * dialog closes.
 */
package com.lordatra.freezone.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

public final class OpenIntentClickListener implements View.OnClickListener {
    private LordatraWebFragment owner;
    private AlertDialog dialog;
    private Intent intent;

    public OpenIntentClickListener(LordatraWebFragment fragment, AlertDialog dialog, Intent intent) {
        this.owner = fragment;
        this.dialog = dialog;
        this.intent = intent;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        if (intent != null) {
            LordatraWebFragment.closePopup(this.owner, intent, true);
        }
    }
}
