package com.lordatra.smi.config;

/**
 * Network kind of the session configuration.
 */
public enum NetworkType {
    NETWORK_A,
    NETWORK_B,
    NETWORK_C
}
