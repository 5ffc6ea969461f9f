package com.lordatra.smi.config;

/**
 * Status of the session state.
 */
public enum SessionStatus {
    INITIAL
}
