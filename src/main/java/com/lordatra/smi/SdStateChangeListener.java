package com.lordatra.smi;

/**
 * Told of every new connect result.
 */
public interface SdStateChangeListener {
    void onChange(SmiResult result);
}
