package com.lordatra.smi.internal;

/**
 * Kind of VPN the SDK runs.
 */
public enum VpnType {
    IN_APP
}
