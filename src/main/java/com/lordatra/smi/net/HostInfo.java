package com.lordatra.smi.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

/**
 * One connection accepted by the local proxy: reads the client's request head, connects to the
 * host it names (a CONNECT tunnel, or a plain request sent on as it came), then relays bytes both
 * ways and counts them. The last connection's status and host are kept for the SDK.
 */
public final class HostInfo implements SelectionHandler {

    /** State of the proxied connection, or the limit that the gateway reported for it. */
    public enum Status {
        CONNECTED,
        AUTHORIZED,
        PROMOTION_DAILY_LIMIT,
        PROMOTION_WEEKLY_LIMIT,
        PROMOTION_MONTHLY_LIMIT,
        PROMOTION_TOTAL_LIMIT,
        USER_DAILY_LIMIT,
        USER_WEEKLY_LIMIT,
        USER_MONTHLY_LIMIT,
        USER_TOTAL_LIMIT
    }

    private static final int FIRST_KEY = 2;
    private static final int KEY_COUNT = 8;
    private static final int BUFFER_SIZE = 16384;

    private static volatile Status status;
    private static volatile String identifier;
    private static volatile long bytesUp;
    private static volatile long bytesDown;

    private final SocketChannel client;
    private SocketChannel remote;
    private Selector selector;
    private final ByteBuffer head = ByteBuffer.allocate(BUFFER_SIZE);
    private final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);

    public HostInfo(SocketChannel client) {
        this.client = client;
    }

    public static Status getStatus() {
        return status;
    }

    /** Host of the last proxied connection; null before the first. */
    public static String getIdentifier() {
        return identifier;
    }

    /** Index of the key for this quarter-hour, among the string table's keys. */
    public static int getId() {
        return FIRST_KEY + (int) ((System.currentTimeMillis() / 900000L) % KEY_COUNT);
    }

    public static long getBytesUp() {
        return bytesUp;
    }

    public static long getBytesDown() {
        return bytesDown;
    }

    @Override
    public void register(Selector selector) {
        this.selector = selector;
        try {
            client.configureBlocking(false);
            client.register(selector, SelectionKey.OP_READ, this);
        } catch (IOException e) {
            close();
        }
    }

    @Override
    public void handleKey(SelectionKey key) {
        try {
            if (!key.isValid() || !key.isReadable()) {
                return;
            }
            if (remote == null) {
                readHead();
            } else if (key.channel() == client) {
                bytesUp += count(relay(client, remote), 1);
            } else {
                bytesDown += count(relay(remote, client), 0);
            }
        } catch (IOException | IllegalArgumentException e) {
            close();
        }
    }

    /** Reads until the request head is complete, then connects to the host it names. */
    private void readHead() throws IOException {
        if (client.read(head) < 0) {
            close();
            return;
        }
        String text = new String(head.array(), 0, head.position(), StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\r\n\r\n");
        if (end < 0) {
            return;
        }
        String[] request = text.substring(0, text.indexOf("\r\n")).split(" ");
        boolean tunnel = request[0].equalsIgnoreCase("CONNECT");
        String target = tunnel ? request[1] : hostHeader(text.substring(0, end));
        int colon = target.lastIndexOf(':');
        String host = colon > 0 ? target.substring(0, colon) : target;
        int port = colon > 0 ? Integer.parseInt(target.substring(colon + 1)) : 80;
        remote = SocketChannel.open(new InetSocketAddress(host, port));
        identifier = host;
        status = Status.CONNECTED;
        if (tunnel) {
            write(client, ByteBuffer.wrap("HTTP/1.1 200 Connection established\r\n\r\n"
                    .getBytes(StandardCharsets.ISO_8859_1)));
            head.position(end + 4);
        } else {
            head.position(0);
        }
        head.limit(text.length());
        bytesUp += count(head.remaining(), 1);
        write(remote, head);
        remote.configureBlocking(false);
        remote.register(selector, SelectionKey.OP_READ, this);
    }

    private static String hostHeader(String head) {
        for (String line : head.split("\r\n")) {
            if (line.regionMatches(true, 0, "Host:", 0, 5)) {
                return line.substring(5).trim();
            }
        }
        throw new IllegalArgumentException("no host");
    }

    private int relay(SocketChannel from, SocketChannel to) throws IOException {
        buffer.clear();
        int read = from.read(buffer);
        if (read < 0) {
            close();
            return 0;
        }
        buffer.flip();
        write(to, buffer);
        return read;
    }

    /** Hands an amount to PortPool's counters: the lowest bit names the counter (1: out), a bare 0 stops them. */
    private static int count(int bytes, int out) {
        int value = bytes & ~1 | out;
        if (value != 0) {
            PortPool.submit(value);
        }
        return bytes;
    }

    private static void write(SocketChannel channel, ByteBuffer data) throws IOException {
        while (data.hasRemaining()) {
            channel.write(data);
        }
    }

    private void close() {
        try {
            client.close();
            if (remote != null) {
                remote.close();
            }
        } catch (IOException ignored) {
        }
    }
}
