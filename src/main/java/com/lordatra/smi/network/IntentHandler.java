package com.lordatra.smi.network;

import android.content.Intent;

/**
 * Common contract for handling intents
 */
public interface IntentHandler {
    /**
     * Parses the intent and handles if actions are availble.
     *
     * @param intent Broadcade intent
     * @return true if action parsed, else false
     */
    boolean handleIntent(Intent intent);
}
