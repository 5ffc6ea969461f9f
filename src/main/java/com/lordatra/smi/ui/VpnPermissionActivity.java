/*
 * Shows an explanation dialog and then the system VPN consent screen, reporting the outcome to
 * SmiManager. onCreate picks the request code, INIT_VPN_PROFILE when the launching intent carries
 * extras and START_VPN_PROFILE otherwise. onResume calls showLordatraDialog, whose only button
 * calls showVPNDialog to launch the intent from VpnService.prepare under that code.
 * onActivityResult finishes at once for INIT; for START, consent starts the service through
 * SmiVPNHandler when VpnProfileProvider holds a profile, while refusal reports an error and stops
 * SmiManager. hasShown keeps the dialog to one showing per activity instance.
 */
package com.lordatra.smi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.lordatra.smi.R;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.util.SharedPreferencesHelper;
import com.lordatra.smi.wrapper.SmiVPNHandler;
import com.lordatra.smi.wrapper.VpnProfileProvider;

public class VpnPermissionActivity extends Activity {
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private int mTypeVpnProfile;
    private static final int START_VPN_PROFILE = 70;
    private static final int INIT_VPN_PROFILE = 71;
    // Control-flow state; the odd/even checks below depend on it.
    private static int flowState = 0, flowToken = 1;
    private static long cipherKey = 1287512366057701186L;

    private static char[] encodedChars = new char[22630];

    // Decodes an obfuscated string constant from encodedChars.
    private static String decodeString(int n, char c, int idx) {
        char[] ch = new char[n];
        int i = 0;
        while (!(i >= n)) {
            int state = flowState;
            flowToken = (state + 103) % 128;
            ch[i] = (char) (encodedChars[idx + i] ^ i * cipherKey ^ c);
            i++;
            flowToken = (state + 3) % 128;
        }
        return new String(ch);
    }

    /**
     * onResume also runs when the consent screen returns, so this flag stops the dialog from
     * reappearing on top of the result handling.
     */
    private boolean hasShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        flowState = (flowToken + 71) % 128;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_permission);
        if (getIntent().getExtras() != null) {
            flowToken = (flowState + 81) % 128;
            decodeString(7, '\u9904', 0).intern();
            decodeString(13, '\0', 7).intern();
            // Any extras at all select the INIT flow; their contents are not read.
            mTypeVpnProfile = INIT_VPN_PROFILE;
        } else {
            decodeString(7, '\u9904', 0).intern();
            decodeString(18, '\0', 20).intern();
            mTypeVpnProfile = START_VPN_PROFILE;
            if ((flowState = (flowToken + 15) % 128) % 2 != 0) {
                int a = 94 / 0;
            }
            return;
        }
    }

    @Override
    public void onResume() {
        flowState = (flowToken + 121) % 128;
        super.onResume();
        decodeString(7, '\u9904', 0).intern();
        decodeString(29, '\0', 64).intern();
        showLordatraDialog();
        if ((flowToken = (flowState + 43) % 128) % 2 == 0) {
            throw null;
        }
    }

    private void showVPNDialog() {
        Intent intent = null;
        if ((flowState = (flowToken + 79) % 128) % 2 == 0) {
            decodeString(7, '\u9904', 0).intern();
            decodeString(22, '\0', 93).intern();
            // prepare returns null when this app already holds VPN consent; nothing is launched
            // then and no result is delivered.
            intent = VpnService.prepare(this);
            if (intent == null) {
                return;
            }
        } else {
            decodeString(116, '\u9904', 1).intern();
            decodeString(85, '\0', 64).intern();
            intent = VpnService.prepare(this);
            if (intent == null) {
                return;
            }
        }
        try {
            // SINGLE_TOP and CLEAR_TOP keep a single consent screen on the stack above this
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code decides which branch of onActivityResult handles the answer.
            startActivityForResult(intent, mTypeVpnProfile);
        } catch (ActivityNotFoundException ane) {
            decodeString(7, '\u9904', 0).intern();
            decodeString(29, '\u009d', 115).intern();
            SmiManager.getInstance().reportVpnError(decodeString(29, '\u009d', 115).intern());
            SmiManager.getInstance().stopWithReason(SdReason.SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER);
            finish();
            return;
        }

        flowState = (flowToken + 37) % 128;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The INIT flow ignores resultCode and simply closes the screen.
        if (requestCode == INIT_VPN_PROFILE) {
            decodeString(7, '\u9904', 0).intern();
            decodeString(19, '\u3bf8', 144).intern();
            finish();
            if ((flowToken = (flowState + 67) % 128) % 2 == 0) {
                throw null;
            }
            return;
        }
        if (requestCode == START_VPN_PROFILE) {
            if ((flowToken = (flowState + 57) % 128) % 2 == 0) {
                decodeString(112, '\u9904', 0).intern();
                decodeString(127, '\0', 10555).intern();
            } else {
                decodeString(7, '\u9904', 0).intern();
                decodeString(20, '\0', 163).intern();
            }
            if (resultCode == Activity.RESULT_OK) {
                // Without a profile the screen closes without starting the service.
                if (null != VpnProfileProvider.getInstance().getProfile()) {
                    Intent intent = SmiVPNHandler.getStartIntent(getApplicationContext());
                    SmiVPNHandler.startSmiService(getApplicationContext(), intent);
                }
                finish();
            } else {
                // Any non-OK result, such as RESULT_CANCELED when the user declines, is treated as
                // a cancelled permission.
                SmiManager.getInstance().reportVpnError(decodeString(24, '\u3940', 183).intern());
                SmiManager.getInstance().stopWithReason(SdReason.SD_NOT_AVAILABLE_VPN_PERMISSION_CANCELLED);
                finish();
            }
        }
    }

    private void showLordatraDialog() {
        // Resource strings are the defaults; stored values replace them only when present,
        // non-null and non-empty, so a stored empty title keeps the default.
        String title = getString(R.string.smi_vpn_dialog_title);
        String msg = getString(R.string.smi_vpn_dialog_message);

        if (SharedPreferencesHelper.contains(decodeString(20, '\0', 207).intern())) {
            String titleNew = SharedPreferencesHelper.getString(decodeString(20, '\0', 207).intern(), null);
            if (titleNew != null) {
                flowState = (flowToken + 57) % 128;
                if (!(titleNew.isEmpty())) {
                    title = titleNew;
                }
            }
        }

        // Same override rule as the title, applied to the message.
        if (SharedPreferencesHelper.contains(decodeString(22, '\0', 227).intern())) {
            String messageNew = null;
            if ((flowToken = (flowState + 105) % 128) % 2 == 0) {
                messageNew = SharedPreferencesHelper.getString(decodeString(91, '\0', 22539).intern(), null);
            } else {
                messageNew = SharedPreferencesHelper.getString(decodeString(22, '\0', 227).intern(), null);
            }
            if (messageNew != null) {
                if (!(messageNew.isEmpty())) {
                    msg = messageNew;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(VpnPermissionActivity.this);
        builder.setTitle(title).setMessage(msg).setPositiveButton(decodeString(2, '\0', 249).intern(), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                // The dialog is dismissed before the consent screen is requested, so only one is
                // visible.
                dialog.dismiss();
                flowState = (flowToken + 47) % 128;
                showVPNDialog();
                if ((flowState = (flowToken + 95) % 128) % 2 != 0) {
                    throw null;
                }
            }
        });

        // Not cancelable, so the back key cannot close it and the button is the only way forward.
        builder.setCancelable(false);

        if (!hasShown) {
            hasShown = true;

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
}
