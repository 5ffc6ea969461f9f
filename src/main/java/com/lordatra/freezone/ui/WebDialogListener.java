/*
 * Handles the buttons of the web screen's limit alert. Every click posts WebActivity's stored
 * notification text. Button 2 also sets SmiManager inactive and finishes the activity, and button
 * 1 does nothing more.
 */
package com.lordatra.freezone.ui;

import com.lordatra.freezone.interfaces.DialogButtonListener;
import com.lordatra.smi.internal.SmiManager;

public final class WebDialogListener implements DialogButtonListener {
    private WebActivity activity;

    public WebDialogListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogButtonClick(final int buttonId, final int alertId, Object arg) {
        WebActivity.showNotification(activity, WebActivity.getNotificationText());
        // 2 identifies the negative button
        if (buttonId == 2) {
            SmiManager.getInstance().setActive(false);
            activity.finish();
        }
    }
}
