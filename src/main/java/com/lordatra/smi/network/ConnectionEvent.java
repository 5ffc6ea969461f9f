package com.lordatra.smi.network;

/**
 * Network change handed to a {@link ConnectionListener}.
 */
public enum ConnectionEvent {
    CELLULAR(0),
    WIFI(1);

    private static int lastStatus = -1;

    private final int value;

    ConnectionEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Records the value of the last event handled.
     */
    public static void setLastStatus(int status) {
        lastStatus = status;
    }
}
