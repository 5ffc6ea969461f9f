/*
 * A TimerTask that, on each run while the VPN is connected, checks whether connection checking is
 * enabled in the session settings, then either stops the health monitor's timer or probes
 * connectivity and hands the resulting ConnectionQuality to the monitor. When the VPN is not
 * connected, a run does nothing beyond its decode calls. decode builds strings from cipherChars
 * that are interned and then discarded, and sequence and tempIndex are shared modulo-128 counters
 * advanced along the way.
 */
package com.lordatra.smi.vpn;

import com.lordatra.smi.config.SessionState;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.TimerTask;

public final class VpnConnectionCheckTask extends TimerTask {
    private static int tempIndex = 0;
    private static long xorKey = 917868450557023346L;
    private static int sequence = 1;

    private static char[] cipherChars = new char[100];

    @Override
    public final void run() {
        decode(20, (char) 0, 0).intern();
        decode(27, (char) 0x1067, 20).intern();

        if (VpnStatus.isVPNConnected() == true) {
            int next = sequence + 89;
            tempIndex = next % 128;
            boolean resetDone;
            // Both branches read the same setting; they differ only in which discarded strings get
            // decoded.
            if (next % 2 != 0) {
                decode(99, (char) 0, 1).intern();
                decode(59, (char) 0x63A2, 15).intern();
                resetDone = SessionState.getSettings().isConnectionCheckEnabled();
            } else {
                decode(20, (char) 0, 0).intern();
                decode(23, (char) 0x63A2, 47).intern();
                resetDone = SessionState.getSettings().isConnectionCheckEnabled();
            }
            // With checking disabled, the monitor's timer is stopped and the run returns before
            // probing, so no state is set on this run.
            if (resetDone == false) {
                VpnHealthMonitor.getInstance().stopTimer();
                next = sequence + 83;
                tempIndex = next % 128;
                return;
            }
            // probeConnectivity is called statically while setState goes through getInstance, so
            // the result is stored on the shared monitor instance.
            ConnectionQuality connectivityState = VpnHealthMonitor.probeConnectivity();
            VpnHealthMonitor.getInstance().setState(connectivityState);
            next = sequence + 13;
            tempIndex = next % 128;
        }
    }

    // XOR-decodes a slice of cipherChars with a position-dependent key.
    private static String decode(int length, char initialKey, int startIndex) {
        int current = sequence;
        int next = current + 5;
        tempIndex = next % 128;
        char[] result;
        int position;
        // An odd next starts decoding at position 1 and leaves result[0] as '\0'; an even next
        // starts at 0. With sequence 1, next is 6, so every position is decoded.
        if (next % 2 != 0) {
            result = new char[length];
            position = 1;
        } else {
            result = new char[length];
            position = 0;
        }
        next = current + 1;
        tempIndex = next % 128;
        while (position < length) {
            // Position 0 adds no xorKey term, so the first char is the table char XOR initialKey;
            // startIndex + position must stay below 100, e.g. decode(99, ..., 1) reaches index 99,
            // the last slot.
            result[position] = (char) (cipherChars[startIndex + position]
                    ^ ((long) position * xorKey)
                    ^ initialKey);
            position++;
        }
        return new String(result);
    }
}
