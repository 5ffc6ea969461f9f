/*
 * Handles the buttons of the live screen's limit alert. Every click posts LiveActivity's stored
 * notification text. Button 2 also sets SmiManager inactive and finishes the activity, and button
 * 1 does nothing more.
 */
package com.lordatra.freezone.ui;

import com.lordatra.freezone.interfaces.DialogButtonListener;
import com.lordatra.smi.internal.SmiManager;

public final class LiveDialogListener implements DialogButtonListener {
    private LiveActivity activity;

    public LiveDialogListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDialogButtonClick(final int buttonId, final int alertId, Object arg) {
        LiveActivity.showNotification(activity, LiveActivity.getNotificationText());
        // 2 identifies the negative button
        if (buttonId == 2) {
            SmiManager.getInstance().setActive(false);
            activity.finish();
        }
    }
}
