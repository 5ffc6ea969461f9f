package com.lordatra.smi.network;

/**
 * Listener that receives a {@link ConnectionEvent}.
 */
public interface ConnectionListener {

    /**
     * @param event {@link ConnectionEvent} object
     */
    void onResult(ConnectionEvent event);
}
