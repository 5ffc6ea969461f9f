package com.lordatra.smi.sync;

/**
 * The SIM operator and server address the bootstrap found for this device.
 */
public final class DeviceInfo {
    public static String simOperator;
    public static String simOperatorName;
    public static String serverUrl;
}
