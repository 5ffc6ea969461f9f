package com.lordatra.freezone.ui;

import android.os.Bundle;

import com.lordatra.activity.LordatraFragmentActivity;
import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.smi.R;
import com.lordatra.smi.SmiVpnSdk;
import com.lordatra.smi.internal.MessagingType;

/**
 * Launcher: initialises the SDK, starts sponsored data for this app's web package and shows the
 * home screen.
 */
public class HomeActivity extends LordatraFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmiVpnSdk.initSponsoredData(getString(R.string.fz_api_key), getApplicationContext(),
                R.drawable.ic_placeholder, MessagingType.NOTIFICATION, true);
        FreeZoneEngine engine = FreeZoneEngine.getInstance();
        engine.setWebPackage(getPackageName());
        engine.startInit(this, getPackageName(), getString(R.string.fz_app_name), result -> { });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new HomeFragment()).commit();
        }
    }
}
