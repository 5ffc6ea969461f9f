package com.lordatra.smi.internal;

/**
 * How status messages reach the user.
 */
public enum MessagingType {
    NOTIFICATION,
    POPUP,
    BOTH,
    NONE
}
