/*
 * Stand-in for the VPN library's log line (the tunnel itself is not rebuilt here).
 */
package de.blinkt.openvpn.core;

import android.content.Context;

public class LogItem {
    private final String message;

    public LogItem(String message) {
        this.message = message;
    }

    public String getString(Context context) {
        return message;
    }
}
