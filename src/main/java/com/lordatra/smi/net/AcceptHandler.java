/*
 * Accepts incoming connections for one server channel inside a selector loop. register makes the
 * channel non-blocking, registers it for OP_ACCEPT and attaches this handler, so the selector
 * thread can pass accept events back to handleKey. Each accepted socket is wrapped in a HostInfo
 * and added to the shared pending queue, where the selector thread later takes it and registers
 * it.
 */
package com.lordatra.smi.net;

import com.lordatra.smi.config.DeviceUtils;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Queue;

/**
 * Accepts client connections
 *
 * <p>Holds one server channel
 */
public final class AcceptHandler implements SelectionHandler {

    /**
     * Encoded string table
     */
    private static char[] table;

    /**
     * Key for the string table
     */
    private static long key;

    /**
     * Pending handlers queue
     */
    private final Queue<SelectionHandler> pendingHandlers;

    /**
     * Maintained channel
     */
    private final ServerSocketChannel serverChannel;

    /**
     * Current context
     */
    private DeviceUtils context;

    static {
        // Must run before decode, which reads table and key; if table is still null, decode throws
        // NullPointerException.
        initKeys();
        decode(5, '\u91d6', 79).intern();
    }

    /**
     * Channel handler
     *
     * @param pendingHandlers The handlers queue
     * @param deviceUtils     The context
     * @param serverChannel   Current servers channel
     */
    public AcceptHandler(final Queue<SelectionHandler> pendingHandlers, DeviceUtils deviceUtils,
                         final ServerSocketChannel serverChannel) {
        context = deviceUtils;
        this.pendingHandlers = pendingHandlers;
        this.serverChannel = serverChannel;
    }

    public static void initKeys() {
        key = 5335270122225472955L;
        table = new char[84];
    }

    // decodes a string from the table
    private static String decode(int length, char mask, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // i * key is a long, so the XOR is done in long and the cast keeps the low 16 bits; at
            // i = 0 the key term vanishes, leaving table[offset] ^ mask. offset + length must stay
            // within the 84-char table.
            chars[i] = (char) (table[offset + i] ^ i * key ^ mask);
        }
        return new String(chars);
    }

    @Override
    public final void handleKey(final SelectionKey key) {

        // The key may have been cancelled since select returned, so validity is checked before
        // accepting.
        if (key.isValid() && key.isAcceptable()) {
            try {
                final ServerSocketChannel serverSocketChannel
                        = (ServerSocketChannel) key.channel();
                final SocketChannel channel
                        = serverSocketChannel.accept();

                pendingHandlers.add(new HostInfo(channel));
            } catch (final Exception e) {
                decode(31, '\0', 48).intern();
            }
        }
    }

    @Override
    public final void register(final Selector selector) {
        try {
            // Must come before register, which throws IllegalBlockingModeException for a blocking
            // channel, and that exception is not caught by the IOException handler.
            serverChannel.configureBlocking(false);
            serverChannel.register(selector, SelectionKey.OP_ACCEPT, this);
        } catch (IOException e) {
            decode(48, '\0', 0).intern();
        }
    }

    /**
     * @param deviceUtils The context
     */
    public final void setContext(DeviceUtils deviceUtils) {
        this.context = deviceUtils;
    }
}
