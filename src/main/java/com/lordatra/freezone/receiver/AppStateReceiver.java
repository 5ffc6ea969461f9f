/*
 * On any broadcast it receives, sets the shared SmiManager's stop-requested flag to true and
 * ignores the intent's contents.
 */
package com.lordatra.freezone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordatra.smi.SmiManager;

public class AppStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SmiManager.getInstance().setStopRequested(true);
    }
}
