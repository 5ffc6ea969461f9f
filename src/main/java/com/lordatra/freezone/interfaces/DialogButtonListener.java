/*
 * Callback for dialog button clicks, given the button id, the alert id and an optional payload.
 */
package com.lordatra.freezone.interfaces;

public interface DialogButtonListener {
    void onDialogButtonClick(int buttonId, int alertId, Object arg);
}
