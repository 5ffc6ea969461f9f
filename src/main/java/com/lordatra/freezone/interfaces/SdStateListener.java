/*
 * Callback pair that reports the SD state becoming available or unavailable.
 */
package com.lordatra.freezone.interfaces;

public interface SdStateListener {
    void onSdAvailable();
    void onSdUnavailable();
}
