package com.lordatra.smi.vpn;

/**
 * Quality of the VPN connection as probed; a higher level is a better connection.
 */
public enum ConnectionQuality {
    UNREACHABLE(0),
    SLOW(1),
    GOOD(2);

    private final int level;

    ConnectionQuality(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
