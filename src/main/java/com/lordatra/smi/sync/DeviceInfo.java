package com.lordatra.smi.sync;

/**
 * The SIM operator and the secure setting value the bootstrap found for this device.
 */
public final class DeviceInfo {
    public static String simOperator;
    public static String simOperatorName;
    public static String secureSetting;
}
