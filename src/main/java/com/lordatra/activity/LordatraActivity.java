package com.lordatra.activity;

import android.app.Activity;

import com.lordatra.smi.SmiManager;

/**
 *
 * Turns auto reconnect off while the activity is in the background.
 *
 */
public class LordatraActivity extends Activity	{

    @Override
    public void onPause() {
        super.onPause();
        // Called after the superclass so the activity's own pause steps run first.
        SmiManager.getInstance().setAutoReconnect(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto reconnect comes back each time the activity returns to the front.
        SmiManager.getInstance().setAutoReconnect(true);
    }

}
