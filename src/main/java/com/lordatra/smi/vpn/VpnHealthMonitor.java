/*
 * Watches OpenVPN connection status through a single listener instance, logs each change of
 * status, and runs a repeating VpnConnectionCheckTask on a Timer while the tunnel is connected and
 * the connection check is enabled. probeConnectivity rates one HTTP request as GOOD, SLOW or
 * UNREACHABLE. setState accepts a new quality only after it repeats, and getStateLevel reports
 * that quality while the timer runs. The timer field is shared state: updateState creates it,
 * stopTimer clears it, and getStateLevel reads it.
 */
package com.lordatra.smi.vpn;

import android.util.Log;

import com.lordatra.smi.config.SessionState;
import com.lordatra.smi.internal.SmiManager;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

public final class VpnHealthMonitor implements VpnStatus.StateListener {

    private static VpnHealthMonitor anInstance = null;
    // Key and table used by decode() to rebuild the encoded strings.
    private static long decodeKey = 7088045699491872848L;
    private static char[] encodedChars = new char[312];
    private Timer timer;
    private VpnConnectionCheckTask task = null;
    /**
     * Starts as GOOD, so levels read before any change has been confirmed count as good;
     * pendingState and pendingStateChanges track the candidate replacing it.
     */
    private ConnectionQuality state = ConnectionQuality.GOOD;
    private int pendingStateChanges = 0;
    private ConnectionQuality pendingState = null;
    private ConnectionStatus lastStatus = null;

    private VpnHealthMonitor() {
    }

    /**
     * Synchronized so concurrent first calls create and register only one listener; later calls
     * return the same object without registering again.
     */
    public static synchronized VpnHealthMonitor getInstance() {
        if (anInstance == null) {
            anInstance = new VpnHealthMonitor();
            VpnStatus.addStateListener(anInstance);
        }
        return anInstance;
    }

    @Override
    public synchronized void updateState(String logmessage, String localizedResId, int level, ConnectionStatus status) {
        decode(19, '\0', 0).intern();
        decode(13, '\ued48', 19).intern();
        decode(9, '\0', 32).intern();
        // Repeated reports of the same status are not logged again.
        if (status != lastStatus) {
            lastStatus = status;
            SmiManager.logMessage(decode(8, '\0', 41).intern() + logmessage + decode(14, '\0', 49).intern() + status);
        }
        if (ConnectionStatus.LEVEL_CONNECTED == status) {
            int probeIntervalS = SessionState.getSettings().getProbeInterval();
            // The timer == null test keeps a second CONNECTED report from starting another timer
            // alongside the running one.
            if (SessionState.getSettings().isConnectionCheckEnabled() && (timer == null)) {
                decode(19, '\0', 0).intern();
                decode(35, '\0', 63).intern();
                task = new VpnConnectionCheckTask();
                timer = new Timer();
                // The first run is one second after connecting, then one every probe interval; an
                // interval of 30 means every 30000 ms.
                timer.schedule(task, 1000L, probeIntervalS * 1000);
            }
        } else {
            // Statuses other than CONNECTED and NOTCONNECTED leave any running timer untouched.
            if (ConnectionStatus.LEVEL_NOTCONNECTED == status) {
                stopTimer();
            }
        }
    }

    @Override
    public void setConnectedVPN(String uuid) {
    }

    /**
     * Requests a test URL and rates the result: no 200 answer is unreachable,
     * an answer taking longer than four seconds is slow.
     */
    public static ConnectionQuality probeConnectivity() {
        decode(19, '\0', 0).intern();
        HttpURLConnection urlConnection = null;
        ConnectionQuality stateResult = ConnectionQuality.UNREACHABLE;
        try {
            // The setting is in seconds and is applied to both connect and read timeouts in
            // milliseconds.
            int timeout = SessionState.getSettings().getProbeTimeout();
            URL url = new URL(decode(40, '\u3499', 190).intern());
            decode(6, '\u2ee4', 230).intern();
            // The measured time covers opening the connection and waiting for the response code.
            long timeStart = System.currentTimeMillis();
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(timeout * 1000);
            urlConnection.setConnectTimeout(timeout * 1000);
            urlConnection.setRequestMethod(decode(3, '\u7099', 236).intern());
            int response = urlConnection.getResponseCode();
            long timeEnd = System.currentTimeMillis();
            decode(15, '\0', 239).intern();
            decode(14, '\u330d', 254).intern();
            if (response == HttpURLConnection.HTTP_OK) {
                // A 200 answer after 4500 ms is SLOW; one after exactly 4000 ms is still GOOD.
                if (timeEnd - timeStart > 4000L) {
                    stateResult = ConnectionQuality.SLOW;
                } else {
                    stateResult = ConnectionQuality.GOOD;
                }
            }
        } catch (Exception e) {
            decode(12, '\0', 279).intern();
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    decode(11, '\0', 268).intern();
                }
            }
        }
        decode(21, '\0', 291).intern();
        return stateResult;
    }

    /**
     * Each output char is the table entry at offset + j XORed with j * decodeKey and key, cut to
     * 16 bits; offset + length must not pass 312.
     */
    private static String decode(int length, char key, int offset) {
        char[] cArray = new char[length];
        for (int j = 0; j < length; j++) {
            cArray[j] = (char) (int) (encodedChars[offset + j] ^ j * decodeKey ^ key);
        }
        return new String(cArray);
    }

    public final synchronized void stopTimer() {
        if (timer != null) {
            decode(19, '\0', 0).intern();
            decode(37, '\ud5eb', 98).intern();
            // Cancelling discards the timer's scheduled runs, and clearing the field lets a later
            // CONNECTED status create a fresh timer.
            timer.cancel();
            timer = null;
        }
    }

    // A new state is only taken over once it has been reported twice in a row.
    public final void setState(ConnectionQuality st) {
        decode(19, '\0', 0).intern();
        decode(9, '\0', 164).intern();
        ConnectionQuality current = state;
        if (current != st) {
            // From state GOOD, a first SLOW sets the count to 1 and a second consecutive SLOW
            // reaches 2, so state becomes SLOW.
            pendingStateChanges = st == pendingState ? pendingStateChanges + 1 : 1;
            pendingState = st;
            if (2 == pendingStateChanges) {
                state = st;
                pendingStateChanges = 0;
                Log.i(decode(19, '\0', 0).intern(), decode(17, '\u04be', 173).intern() + st.getLevel());
                return;
            }
        }
        // Reporting the current state resets the count, so a later repeat of the old candidate
        // starts again from 1.
        if (current == st) {
            pendingStateChanges = 0;
        }
    }

    public final int getStateLevel() {
        ConnectionQuality st = ConnectionQuality.UNREACHABLE;
        if (VpnStatus.isVPNConnected()) {
            // With no timer running, a connected tunnel is reported as GOOD rather than as the
            // last stored state.
            if (timer == null) {
                decode(19, '\0', 0).intern();
                decode(29, '\u3e60', 135).intern();
                st = ConnectionQuality.GOOD;
            } else {
                st = state;
            }
        } else {
            stopTimer();
        }
        return st.getLevel();
    }
}
