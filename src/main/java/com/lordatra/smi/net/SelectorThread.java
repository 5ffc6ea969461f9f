/*
 * Runs one selector loop on its own thread until it is interrupted. Handlers handed over through
 * the shared queue are registered here, on the thread that selects, and each ready key is
 * dispatched to the handler attached to it when it was registered.
 */
package com.lordatra.smi.net;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Queue;
import java.util.Set;

public final class SelectorThread extends Thread {

    // encoded string table
    private static char[] table;

    // key for the string table
    private static long key;

    private final Queue<SelectionHandler> pendingHandlers;

    static {
        initKeys();
        decode(5, '\u64c8', 91).intern();
    }

    public SelectorThread(final Queue<SelectionHandler> pendingHandlers) {
        super(decode(9, '\0', 0).intern());
        this.pendingHandlers = pendingHandlers;
    }

    public static void initKeys() {
        key = 1162414039754618226L;
        table = new char[96];
    }

    // decodes a string from the table
    private static String decode(int length, char mask, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (table[offset + i] ^ i * key ^ mask);
        }
        return new String(chars);
    }

    @Override
    public final void run() {
        Selector selector = null;
        try {
            selector = Selector.open();

            while (!Thread.interrupted()) {
                // At most one queued handler is registered per pass, and select can block for up
                // to 100 ms, so a burst of new handlers can take several passes to register.
                final SelectionHandler selectionHandler = pendingHandlers.poll();
                if (selectionHandler != null) {
                    selectionHandler.register(selector);
                }
                selector.select(100);

                final Set<SelectionKey> selectedKeys
                        = selector.selectedKeys();
                for (final SelectionKey selectedKey : selectedKeys) {
                    final SelectionHandler registeredHandler
                            = (SelectionHandler) selectedKey.attachment();
                    registeredHandler.handleKey(selectedKey);
                }
                // The selector never removes keys from this set, so without clearing, handled keys
                // would be dispatched again on the next pass.
                selectedKeys.clear();
            }
        } catch (final IOException e) {
            decode(48, '\u7b19', 43).intern();
        } finally {
            // Closing the selector deregisters its keys but does not close the channels.
            if (selector != null) {
                try {
                    selector.close();
                } catch (IOException e) {
                    decode(34, '\u7019', 9).intern();
                }
            }
        }
    }
}
