package com.lordatra.activity;

import androidx.fragment.app.FragmentActivity;

import com.lordatra.smi.SmiManager;

/**
 *
 * Turns auto reconnect off while the activity is in the background.
 *
 */
public class LordatraFragmentActivity extends FragmentActivity	{

    @Override
    public void onPause() {
        super.onPause();
        // Same pause rule as the plain activity form, for fragment hosts.
        SmiManager.getInstance().setAutoReconnect(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto reconnect comes back each time the activity returns to the front.
        SmiManager.getInstance().setAutoReconnect(true);
    }

}
