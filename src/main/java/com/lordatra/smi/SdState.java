package com.lordatra.smi;

/**
 * Sponsored-data state of a connect result. Each state carries the status code the session and
 * the status messages use.
 */
public enum SdState {
    WIFI(1),
    SD_AVAILABLE(2),
    SD_NOT_AVAILABLE(3);

    private final int statusCode;

    SdState(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * @return the state with the given status code, or null when no state has it
     */
    public static SdState valueOf(int statusCode) {
        for (SdState state : values()) {
            if (state.statusCode == statusCode) {
                return state;
            }
        }
        return null;
    }
}
