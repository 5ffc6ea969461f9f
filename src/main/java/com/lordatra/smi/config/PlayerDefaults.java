package com.lordatra.smi.config;

/**
 * The ways a request is signed: by endpoint, by host token, or fully signed.
 */
public enum PlayerDefaults {
    ENDPOINT(1),
    HOST_TOKEN(2),
    SIGNED(3);

    private final int value;

    PlayerDefaults(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
