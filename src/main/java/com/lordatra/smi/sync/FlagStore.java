package com.lordatra.smi.sync;

public class FlagStore {
    private static FlagStore instance;
    private boolean enabled = false;

    private FlagStore() {
    }

    public static FlagStore getInstance() {
        synchronized (FlagStore.class) {
            if (instance == null) {
                synchronized (FlagStore.class) {
                    instance = new FlagStore();
                }
            }
            return instance;
        }
    }

    public final void setEnabled(boolean value) {
        enabled = value;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
