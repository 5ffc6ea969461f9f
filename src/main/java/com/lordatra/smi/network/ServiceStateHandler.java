/*
 * Handles the CELLULAR and WIFI events that ConnectivityReceiver gives a ConnectionListener, first
 * recording the event value through ConnectionEvent.setLastStatus. When DeviceUtils.isEnabled is
 * false and the device is supported, Wi-Fi triggers an ActivityHelper refresh, and a resumed
 * web-app fragment causes SmiIntentService to start with a decoded action. When isEnabled is true,
 * the events steer the internal SmiManager's VPN, and the static lastNetwork ensures that only the
 * first event after a change of network does extra work.
 */
package com.lordatra.smi.network;

import android.content.Context;
import android.content.Intent;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.ui.LordatraWebFragment;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.config.SessionState;
import com.lordatra.smi.retry.ActivityHelper;

public final class ServiceStateHandler implements ConnectionListener {
    private static int flowCounter = 1;
    private static char[] table;
    private static long key;
    /**
     * 0 after a cellular event, 1 after a Wi-Fi event, -1 before either; it is shared by all
     * instances.
     */
    private static int lastNetwork;
    private static int flowState;

    static {
        initTables();
        decode(20, '\u528f', 188).intern();
        lastNetwork = -1;
        int i = flowCounter + 121;
        flowState = i % 128;
        int i1 = i % 2;
    }

    // Decodes a string from the character table using the key and the given mask.
    private static String decode(int length, char mask, int offset) {
        char[] chars = new char[length];
        for (int i = 0; (i < length ? 0 : 1) != 1; i++) {
            int step = flowState + 63;
            flowCounter = step % 128;
            int parity = step % 2;
            // Same scheme as the receiver's decoder: table entry at offset + i XOR i times key XOR
            // mask, so offset + length must stay within the table.
            chars[i] = (char) (int) (table[offset + i] ^ i * key ^ mask);
        }
        String result = new String(chars);
        int step = flowCounter + 49;
        flowState = step % 128;
        int parity = step % 2;
        return result;
    }

    /**
     * Called from the static initializer so that decode has its key and table before the first
     * call.
     */
    public static void initTables() {
        key = -135531053851873604L;
        table = new char[208];
    }

    @Override
    public final void onResult(ConnectionEvent event) {
        decode(3, '\ubf7b', 23).intern();
        decode(8, '\uc194', 0).intern();
        ConnectionEvent.setLastStatus(event.getValue());
        // The 34/98 ternary chooses this branch when DeviceUtils.isEnabled is false.
        if ((DeviceUtils.isEnabled ? 34 : 98) != 34) {
            decode(15, '\0', 162).intern();
            if (DeviceUtils.isSupported()) {
                if (ConnectionEvent.WIFI == event) {
                    ActivityHelper.refresh(SmiManager.getInstance().getContext());
                }
                if (FreeZoneEngine.getInstance().isWebApp() && LordatraWebFragment.isFragmentResumed()) {
                    Context context = SmiManager.getInstance().getContext();
                    String action = decode(11, '\0', 177).intern();
                    Intent intent = new Intent(context, SmiIntentService.class);
                    intent.setAction(action);
                    SmiIntentService.startSmiService(intent);
                }
            }
        } else {
            decode(15, '\0', 8).intern();
            // Any event other than CELLULAR is handled below as Wi-Fi.
            if (ConnectionEvent.CELLULAR == event) {
                int i = flowState + 7;
                flowCounter = i % 128;
                int i1 = i % 2;
                SessionState.getSettings();
                // Both parity branches reduce to lastNetwork != 0, meaning this is the first
                // cellular event since a change.
                if (i1 == 0 ? (lastNetwork == 0 ? 0 : 1) != 0 : lastNetwork != 0) {
                    lastNetwork = 0;
                    decode(24, '\u17cb', 26).intern();
                    // On that first cellular event, the VPN check is skipped when the internal
                    // manager is inactive and the web fragment is not resumed.
                    if (!com.lordatra.smi.internal.SmiManager.getInstance().isActive() && !LordatraWebFragment.isFragmentResumed()) {
                        decode(40, '\0', 61).intern();
                        return;
                    }
                    com.lordatra.smi.internal.SmiManager.getInstance().checkVpnState();
                    decode(11, '\u9204', 50).intern();
                    return;
                }
                // Repeated cellular events always run checkVpnState, with no activity or fragment
                // condition.
                decode(24, '\0', 101).intern();
                com.lordatra.smi.internal.SmiManager.getInstance().checkVpnState();
                return;
            }
            decode(13, '\u01e5', 125).intern();
            // A repeated Wi-Fi event (lastNetwork already 1) does nothing beyond recording the
            // status.
            if ((lastNetwork != 1 ? 95 : 86) == 95) {
                int i = flowCounter + 23;
                flowState = i % 128;
                int i1 = i % 2;
                lastNetwork = 1;
                // Both parity branches test whether the internal state is SD_AVAILABLE; if it is,
                // the VPN is stopped with false and the UI refreshed.
                if (i1 != 0 ? (com.lordatra.smi.internal.SmiManager.getInstance().getState() == SdState.SD_AVAILABLE ? 0 : 1) != 1
                        : com.lordatra.smi.internal.SmiManager.getInstance().getState() == SdState.SD_AVAILABLE) {
                    decode(9, '\0', 138).intern();
                    com.lordatra.smi.internal.SmiManager.getInstance().stopVpn(false);
                    ActivityHelper.refresh(SmiManager.getInstance().getContext());
                    int i2 = flowState + 35;
                    flowCounter = i2 % 128;
                    if ((i2 % 2 == 0 ? 1 : 0) != 1) {
                        return;
                    }
                    try {
                        int i3 = 52 / 0;
                        return;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // For any other state, the VPN state is rechecked and the UI refreshed instead.
                decode(15, '\0', 147).intern();
                com.lordatra.smi.internal.SmiManager.getInstance().checkVpnState();
                ActivityHelper.refresh(SmiManager.getInstance().getContext());
                return;
            }
        }
    }
}
