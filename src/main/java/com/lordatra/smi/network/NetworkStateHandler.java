/*
 * Tracks the mobile network's access point name (APN) and reports whether a broadcast brings a new
 * one. The constructor seeds the cache: on an emulator it reads the value saved in shared
 * preferences, otherwise it reads the active mobile network. handleIntent takes the APN from the
 * intent's NetworkInfo extra or from a string extra and compares it with the cache, ignoring case.
 * On a difference it updates both the field and the preference under the key the constructor
 * reads. Keys and the service name come from decodeString, which shares its static counters with
 * handleIntent.
 */
package com.lordatra.smi.network;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.util.SharedPreferencesHelper;

/**
 * Handles network state changes triggered by system.
 */
public final class NetworkStateHandler implements IntentHandler {
    private static long decodeKey = 2169511056319761246L;
    private static int stateIndex = 1;
    private static int decodeIndex = 0;
    private static char[] encodedChars = new char[0];
    /**
     * Last APN seen; null means none is known yet, so the next non-empty APN is stored without any
     * comparison.
     */
    private String cachedApn = null;

    public NetworkStateHandler() {

        decodeString(11, (char) 0, 0).intern();
        decodeString(11, (char) 13803, 11).intern();
        decodeString(9, (char) 12220, 22).intern();
        try {
            // Emulators report no usable mobile network, so the last persisted APN is used instead
            // of querying connectivity.
            if (DeviceUtils.isEmulator()){
                cachedApn = SharedPreferencesHelper.getString(decodeString(11, (char) 0, 0).intern(), null);
                return;
            }
            ConnectivityManager connMgr = (ConnectivityManager) SmiManager.getInstance().getContext().getSystemService(decodeString(12, (char) 0, 115).intern());

            // Without the connectivity service the cache stays null, so the first APN delivered by
            // handleIntent counts as a change.
            if(connMgr == null) {
                decodeString(23, (char) 14328, 31).intern();
                decodeString(28, (char) 49495, 127).intern();
                cachedApn = null;
                return;
            }
            NetworkInfo nInfo = connMgr.getActiveNetworkInfo();
            String apn = null;
            // Only a connected network of the mobile type supplies an APN; Wi-Fi or no connection
            // leaves the cache null.
            if (nInfo != null && nInfo.isConnected() && nInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                apn = nInfo.getExtraInfo();
            }
            cachedApn = apn;

        } catch(Exception ex) {
            decodeString(23, (char) 14328, 31).intern();
            ex.getMessage();
        }
    }

    /**
     * Builds a string of i chars in which char k is encodedChars[i2 + k] XOR (k * decodeKey) XOR
     * c, cut to its low 16 bits. The counter updates do not touch the output, so equal arguments
     * always give equal strings, and every call site with the same arguments gets the same key.
     */
    private static String decodeString(int i, char c, int i2) {
        char[] cArr = new char[i];
        int i3 = 0;
        while (i3 < i) {
            int i4 = decodeIndex + 23;
            stateIndex = i4 % 128;
            cArr[i3] = (char) (int) (encodedChars[i2 + i3] ^ i3 * decodeKey ^ c);
            i3++;
            int i6 = decodeIndex + 85;
            stateIndex = i6 % 128;
        }
        return new String(cArr);
    }

    /**
     * Returns true when the intent brings a non-empty APN that differs from the cache, or when no
     * APN was cached. Otherwise it returns unchangedResult.
     */
    @Override
    public final boolean handleIntent(Intent intent) {
        // The counters advance modulo 128, so they stay in the range 0 to 127.
        int i = stateIndex + 3;
        decodeIndex = i % 128;
        boolean changed = true;
        String extraInfo = null;
        int i2 = i % 2;
        // result returned when the APN is missing, empty or unchanged
        boolean unchangedResult = i2 != 0;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The NetworkInfo extra takes precedence over the string extra, and it yields an APN
            // only when its state is CONNECTED.
            if (extras.containsKey(decodeString(11, (char) 13803, 11).intern())) {
                int i3 = decodeIndex + 95;
                stateIndex = i3 % 128;
                NetworkInfo networkInfo = extras.getParcelable(decodeString(11, (char) 13803, 11).intern());
                decodeString(23, (char) 14328, 31).intern();
                decodeString(8, (char) 47200, 97).intern();
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    int i5 = decodeIndex + 99;
                    stateIndex = i5 % 128;
                    if (i5 % 2 == 0) {
                        networkInfo.getExtraInfo();
                        throw null;
                    }
                    extraInfo = networkInfo.getExtraInfo();
                }
            } else if (extras.containsKey(decodeString(9, (char) 12220, 22).intern())) {
                extraInfo = extras.getString(decodeString(9, (char) 12220, 22).intern(), null);
            }
        }
        decodeString(23, (char) 14328, 31).intern();
        decodeString(10, (char) 0, 105).intern();
        if (extraInfo != null) {
            int i9 = decodeIndex + 97;
            stateIndex = i9 % 128;
            boolean isEmpty;
            if (i9 % 2 == 0) {
                isEmpty = extraInfo.isEmpty();
                // always throws ArithmeticException
                int i10 = 36 / 0;
            } else {
                isEmpty = extraInfo.isEmpty();
            }
            // An empty APN is treated like a missing one and leaves the cache untouched.
            if (isEmpty) {
                changed = unchangedResult;
            } else {
                String previousApn = this.cachedApn;
                if (previousApn == null) {
                    this.cachedApn = extraInfo;
                    // Persisting the value lets the emulator branch of the constructor restore it
                    // in a later instance.
                    SharedPreferencesHelper.putString(decodeString(11, (char) 0, 0).intern(), extraInfo);
                } else {
                    int i11 = decodeIndex + 9;
                    stateIndex = i11 % 128;
                    // For example, a cached "Internet" and an incoming "internet" count as
                    // unchanged, so nothing is written.
                    boolean equalsIgnoreCase = previousApn.equalsIgnoreCase(extraInfo);
                    if (i11 % 2 == 0) {
                        // always throws ArithmeticException
                        int i12 = 56 / 0;
                    }
                    if (equalsIgnoreCase) {
                        changed = unchangedResult;
                    } else {
                        this.cachedApn = extraInfo;
                        SharedPreferencesHelper.putString(decodeString(11, (char) 0, 0).intern(), extraInfo);
                    }
                }
            }
        } else {
            changed = unchangedResult;
        }
        decodeString(23, (char) 14328, 31).intern();
        decodeString(31, (char) 32486, 54).intern();
        decodeString(12, (char) 0, 85).intern();
        return changed;
    }
}
