/*
 * Tracks the device's connectivity as a broadcast receiver: onReceive asks ConnectivityManager for
 * the active network, stores a radio-type label in DeviceUtils.networkType, updates the static
 * connected flag, and on a move to mobile or Wi-Fi hands a CELLULAR or WIFI event to the
 * registered ConnectionListener. All state is static and shared by every instance: the last
 * network type acted on, the listener, and an IntentHandler created by checkNetwork. A mobile
 * broadcast that reaches onReceive before checkNetwork has created the handler throws, and the
 * catch block reports it through ErrorLogger. Service names and other strings come from decode,
 * which reads the key and table set by initTables.
 */
package com.lordatra.smi.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.store.ErrorLogger;
import com.lordatra.smi.sync.BootstrapThread;
import com.lordatra.smi.usage.AnalyticsReporter;

public final class ConnectivityReceiver extends BroadcastReceiver {
    private static long key;
    private static char[] table;
    private static int flowState;
    /**
     * Last network type acted on, -1 until one is seen; onReceive compares it with the active type
     * so that a repeated broadcast for the same type raises no event.
     */
    private static int lastNetworkType;
    /**
     * True only when the active network is connected, is not Wi-Fi, and SmiManager's
     * auto-reconnect is off; every other outcome of onReceive stores false.
     */
    private static boolean connected;
    /**
     * Single shared receiver of CELLULAR and WIFI events; while it is null, events are dropped but
     * lastNetworkType still advances.
     */
    private static ConnectionListener listener;
    /**
     * Created lazily by checkNetwork; onReceive calls it on the mobile path without a null check.
     */
    private static IntentHandler intentHandler;
    private static int flowCounter;

    static {
        flowCounter = 1;
        initTables();
        decode(5, '\0', 195).intern();
        lastNetworkType = -1;
        connected = false;
        listener = null;
        intentHandler = null;
        int i = flowState + 105;
        flowCounter = i % 128;
        int i1 = i % 2;
    }

    public static void setListener(ConnectionListener newListener) {
        int state = flowState;
        int i1 = state + 23;
        flowCounter = i1 % 128;
        int i2 = i1 % 2;
        // Overwrites any earlier listener, because only one is kept.
        listener = newListener;
        int i3 = state + 59;
        flowCounter = i3 % 128;
        if ((i3 % 2 == 0 ? 1 : 0) == 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public static boolean isConnected() {
        int i = flowCounter + 31;
        flowState = i % 128;
        if ((i % 2 != 0 ? 1 : 0) != 1) {
            // Reflects the most recent onReceive and stays false until a broadcast has been
            // handled.
            return connected;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Seeds lastNetworkType from a connected active network, so a later Wi-Fi broadcast on that
     * same type sends no WIFI event, and makes sure intentHandler exists.
     */
    public static void checkNetwork(Context context) {
        int i = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(decode(12, '\0', 0).intern());
        if ((connectivityManager == null ? 3 : 40) != 3) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if ((activeNetworkInfo != null ? 0 : 1) != 1) {
                int i1 = flowState + 51;
                flowCounter = i1 % 128;
                if ((i1 % 2 == 0 ? 1 : i) != 0) {
                    activeNetworkInfo.isConnected();
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                if (activeNetworkInfo.isConnected()) {
                    lastNetworkType = activeNetworkInfo.getType();
                    decode(23, '\ub9b0', 40).intern();
                }
            }
            // The handler is built only once, and only on the path where a ConnectivityManager was
            // obtained.
            if (intentHandler == null) {
                intentHandler = new NetworkStateHandler();
            }
            return;
        }
        int i1 = flowState + 43;
        flowCounter = i1 % 128;
        ((i1 % 2 == 0 ? 1 : i) != 1 ? decode(28, '\u5c06', 12) : decode(34, '\u5c06', 20)).intern();
    }

    /**
     * Runs from the static initializer before the first decode call, because decode reads both key
     * and table.
     */
    public static void initTables() {
        key = -176968629397125911L;
        table = new char[200];
    }

    // Decodes a string from the character table using the key and the given mask.
    private static String decode(int length, char mask, int offset) {
        char[] chars = new char[length];
        int i = 0;
        while ((i < length ? 1 : 0) == 1) {
            int step = flowCounter + 79;
            int state = flowState = step % 128;
            int parity = step % 2;
            // Each output character is the table entry at offset + i, XORed with i times key and
            // then with mask, so offset + length must not exceed the table size.
            chars[i] = (char) (int) (table[offset + i] ^ i * key ^ mask);
            i++;
            int next = state + 61;
            flowCounter = next % 128;
            int nextParity = next % 2;
        }
        return new String(chars);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any exception thrown below, including one from a missing intentHandler, ends handling in
        // the catch block.
        try {
            decode(12, '\u103d', 63).intern();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(decode(12, '\0', 0)
                    .intern());
            if ((connectivityManager == null ? 61 : 95) == 61) {
                decode(28, '\u5c06', 12).intern();
                return;
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Up to Android Q the label is DeviceUtils.toNetworkName applied to TelephonyManager's
            // network type; on later versions a fixed decoded label is stored instead.
            DeviceUtils.networkType = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
                    ? DeviceUtils.toNetworkName(((TelephonyManager) context.getSystemService(decode(5, '\uc875', 75).intern()))
                    .getNetworkType()) : decode(7, '\0', 80).intern();
            if ((activeNetworkInfo == null ? 43 : 80) != 43
                    && (!activeNetworkInfo.isConnected() ? 65 : 72) == 72
                    && (ConnectivityManager.TYPE_WIFI != activeNetworkInfo.getType() ? 0 : 1) != 1
                    && !SmiManager.getInstance().isAutoReconnect()) {
                connected = true;
            } else {
                connected = false;
            }
            // With no active network, connected has already been set false and nothing more
            // happens.
            if (activeNetworkInfo == null) {
                return;
            }
            int i = flowState + 57;
            flowCounter = i % 128;
            int i1 = i % 2;
            if (i1 != 0) {
                if (!activeNetworkInfo.isConnected()) {
                    return;
                }
            } else {
                boolean isNetworkConnected = activeNetworkInfo.isConnected();
                int i2 = 54 / 0;
                if (!isNetworkConnected) {
                    return;
                }
            }
            int isMobile;
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                isMobile = 1;
            } else {
                int i3 = flowCounter + 51;
                flowState = i3 % 128;
                int i4 = i3 % 2;
                isMobile = 0;
            }
            decode(6, '\0', 87).intern();
            activeNetworkInfo.getType();
            decode(2, '\0', 93).intern();
            // A mobile network raises CELLULAR when intentHandler accepts the intent or the
            // previous type was not mobile; for example, going from Wi-Fi (lastNetworkType 1) to
            // mobile always raises it.
            if (isMobile != 0 && ((!intentHandler.handleIntent(intent) ? 1 : 0) != 1
                    || (lastNetworkType != ConnectivityManager.TYPE_MOBILE ? 9 : 58) == 9)) {
                decode(31, '\0', 95).intern();
                BootstrapThread.setQueryString(decode(2, '\0', 126).intern());
                // The type is recorded before the listener runs, so a listener that reads receiver
                // state sees the new type.
                lastNetworkType = ConnectivityManager.TYPE_MOBILE;
                ConnectionEvent event = ConnectionEvent.CELLULAR;
                ConnectionListener currentListener = listener;
                if ((currentListener != null ? 0 : 1) != 1) {
                    currentListener.onResult(event);
                }
                AnalyticsReporter reporter = AnalyticsReporter.getInstance();
                // After a move to mobile the analytics session is reset and any pending report is
                // sent, whether or not a listener exists.
                reporter.resetSession();
                reporter.sendPendingReport();
            } else {
                if (ConnectivityManager.TYPE_WIFI == activeNetworkInfo.getType()) {
                    int i3 = flowCounter + 67;
                    flowState = i3 % 128;
                    int i4 = i3 % 2;
                    // Wi-Fi raises WIFI only on a change: from -1 or mobile it stores TYPE_WIFI
                    // and notifies, while a second Wi-Fi broadcast falls through and returns.
                    if ((ConnectivityManager.TYPE_WIFI != lastNetworkType ? 1 : 0) != 0) {
                        decode(29, '\0', 128).intern();
                        lastNetworkType = ConnectivityManager.TYPE_WIFI;
                        ConnectionEvent event = ConnectionEvent.WIFI;
                        ConnectionListener currentListener = listener;
                        if (currentListener == null) {
                            return;
                        }
                        currentListener.onResult(event);
                        int i5 = flowCounter + 41;
                        flowState = i5 % 128;
                        int i6 = i5 % 2;
                        return;
                    }
                }
                // Reached for repeated mobile or Wi-Fi broadcasts and for any other network type;
                // no event is sent.
                decode(9, '\ub2b5', 157).intern();
                return;
            }
        } catch (Exception e) {
            try {
                // The failure is logged as an ERROR of GENERAL kind, with the exception text
                // appended to a decoded prefix; a failure while reporting is swallowed so the
                // receiver returns normally.
                ErrorLogger.report(ErrorLogger.labelOf(ErrorLogger.EventType.ERROR),
                        ErrorLogger.labelOf(ErrorLogger.LogKind.GENERAL),
                        decode(29, '\u9d60', 166).intern() + e, -1);
            } catch (Exception ignored) {
            }
            return;
        }
        int i3 = flowCounter + 35;
        flowState = i3 % 128;
        if (i3 % 2 != 0) {
            try {
                int i4 = 91 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }
}
