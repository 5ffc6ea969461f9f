package com.lordatra.smi.net;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * Handles connection event such as read, write register
 */
public interface SelectionHandler {

    /**
     * Handle the selection key for connection
     *
     * @param key The selection key for connection
     */
    void handleKey(SelectionKey key);

    /**
     * Register with the selector for read, write or accept
     *
     * @param selector The selector
     */
    void register(Selector selector);
}
