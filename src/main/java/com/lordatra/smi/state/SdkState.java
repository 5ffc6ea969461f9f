package com.lordatra.smi.state;

/**
 * Whether the SDK holds a synced configuration; the config sync clears it when it starts.
 */
public final class SdkState {
    public static boolean configured;
}
