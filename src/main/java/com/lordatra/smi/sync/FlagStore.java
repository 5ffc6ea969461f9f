package com.lordatra.smi.sync;

public class FlagStore {
    private static FlagStore instance;
    private boolean enabled = false;

    private FlagStore() {
    }

    public static FlagStore getInstance() {
        Class<FlagStore> cls = FlagStore.class;
        synchronized (cls) {
            if (instance == null) {
                synchronized (cls) {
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
