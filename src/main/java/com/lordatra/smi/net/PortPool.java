package com.lordatra.smi.net;

import com.cipher.block.CharScrambler;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.config.SessionState;
import com.lordatra.smi.retry.ActivityHelper;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class PortPool {

    private static char[] decodeTable;
    private static long decodeKey;
    // Rolling counters; their parity decides the guarded paths below.
    private static int cursor = 1;
    private static int rotor;
    private static Dispatcher dispatcher;
    public static String tag;
    private static String lastEndpoint;
    private static BlockingQueue<Integer> taskQueue;

    private static long bytesIn;
    private static long bytesOut;
    private static long byteLimit;
    private static int window;

    private static volatile long totalBytes;
    private static long epoch;

    private AcceptHandler handler;
    private ServerSocketChannel serverChannel;
    private Thread[] workers;
    private DeviceUtils config;
    private ConcurrentLinkedQueue<SelectionHandler> pending;
    private int localPort = -1;

    static {
        initTables();
        tag = decodeString(13, '\u9785', 351).intern();
        lastEndpoint = "";
        taskQueue = new ArrayBlockingQueue<>(1024);
        bytesIn = 0L;
        bytesOut = 0L;
        byteLimit = 0L;
        window = 7;
        totalBytes = 0L;
        epoch = 0L;
        rotor = (cursor + 29) % 128;
    }

    public static long getTotalBytes() {
        cursor = (rotor + 39) % 128;
        long value = totalBytes;
        rotor = (cursor + 89) % 128;
        if (rotor % 2 == 0) {
            return value;
        }
        throw new NullPointerException();
    }

    public static void submit(int value) {
        rotor = (cursor + 93) % 128;
        Dispatcher worker = dispatcher;
        if (worker == null) {
            return;
        }
        cursor = (rotor + 15) % 128;
        try {
            if (!worker.isInterrupted()) {
                taskQueue.put(value);
            }
        } catch (InterruptedException interrupted) {
            String ignored = decodeString(31, '\0', 320).intern();
        }
    }

    private int openPort() {
        ServerSocket socket;
        rotor = (cursor + 49) % 128;
        if (rotor % 2 != 0) {
            throw new NullPointerException();
        }
        int port = -1;
        if (serverChannel != null) {
            return port;
        }
        try {
            socket = new ServerSocket(0);
            port = socket.getLocalPort();
            socket.close();
        } catch (Exception failure) {
            port = -1;
            String ignored = decodeString(37, '\ufa54', 95).intern();
            ignored = failure.getMessage();
            return port;
        }
        try {
            serverChannel = ServerSocketChannel.open();
            serverChannel.socket().bind(new InetSocketAddress(decodeString(9, '\0', 86).intern(), port), 128);
            cursor = (rotor + 55) % 128;
        } catch (Exception failure) {
            String ignored = decodeString(37, '\ufa54', 95).intern();
            ignored = failure.getMessage();
            return port;
        }
        return port;
    }

    public static long setTotalBytes(long value) {
        rotor = (cursor + 57) % 128;
        totalBytes = value;
        if (rotor % 2 == 0) {
            cursor = (rotor + 95) % 128;
            return value;
        }
        throw new NullPointerException();
    }

    public static BlockingQueue getTaskQueue() {
        int start = rotor;
        cursor = (start + 13) % 128;
        if (cursor % 2 != 0) {
            BlockingQueue queue = taskQueue;
            cursor = (start + 105) % 128;
            return queue;
        }
        throw new NullPointerException();
    }

    public static void initTables() {
        decodeKey = 5143938992767388657L;
        decodeTable = new char[364];
    }

    public static long getReserved() {
        rotor = (cursor + 59) % 128;
        cursor = (rotor + 85) % 128;
        return 0;
    }

    public static int getWindow() {
        int num;
        rotor = (cursor + 117) % 128;
        if (rotor % 2 == 0) {
            num = window;
        } else {
            num = window;
            int divisor = 0;
            int quotient = 32 / divisor;
        }
        cursor = (rotor + 39) % 128;
        if (cursor % 2 == 0) {
            int divisor2 = 0;
            int quotient2 = 81 / divisor2;
            return num;
        }
        return num;
    }

    public static long peekTotalBytes() {
        cursor = (rotor + 15) % 128;
        long value = totalBytes;
        if (cursor % 2 == 0) {
            int denominator = 0;
            int quotient = 82 / denominator;
        }
        rotor = (cursor + 27) % 128;
        return value;
    }

    public static long setBytesOut(long value) {
        cursor = (rotor + 83) % 128;
        bytesOut = value;
        if (cursor % 2 == 0) {
            int denominator = 0;
            int quotient = 26 / denominator;
        }
        return value;
    }

    public static long setBytesIn(long value) {
        rotor = (cursor + 125) % 128;
        bytesIn = value;
        cursor = (rotor + 25) % 128;
        return value;
    }

    // Builds a string from the character table, the key and the given salt.
    private static String decodeString(int length, char salt, int offset) {
        char[] result;
        int idx;
        rotor = (cursor + 61) % 128;
        if (rotor % 2 == 0) {
            result = new char[length];
            idx = 0;
        } else {
            result = new char[length];
            idx = 1;
        }
        while (idx < length) {
            rotor = (cursor + 27) % 128;
            if (rotor % 2 != 0) {
                result[idx] = (char) (int) (decodeTable[offset * idx] / (idx % decodeKey) % salt);
                idx += 26;
            } else {
                result[idx] = (char) (int) (decodeTable[offset + idx] ^ idx * decodeKey ^ salt);
                ++idx;
            }
            rotor = (cursor + 3) % 128;
        }
        return new String(result);
    }

    public static long getBytesIn() {
        rotor = (cursor + 25) % 128;
        long value = bytesIn;
        if (rotor % 2 != 0) {
            int divisor = 0;
            int quotient = 29 / divisor;
        }
        return value;
    }

    public static long getByteLimit() {
        int step = rotor + 21;
        cursor = step % 128;
        long limit = byteLimit;
        rotor = (cursor + 115) % 128;
        return limit;
    }

    public static long getBytesOut() {
        int nextStep = rotor + 119;
        cursor = nextStep % 128;
        long value = bytesOut;
        rotor = (cursor + 91) % 128;
        return value;
    }

    public final int open() {
        int x = rotor + 75;
        cursor = x % 128;
        if (workers != null) {
            throw new UnsupportedOperationException(decodeString(26, '\0', 0).intern());
        }
        localPort = openPort();
        String ignored = decodeString(29, '\0', 26).intern();
        int v = localPort;
        rotor = (cursor + 23) % 128;
        return v;
    }

    public final void close() {
        if (workers == null) {
            rotor = (cursor + 47) % 128;
            String ignored = decodeString(22, '\0', 228).intern();
            return;
        }
        String snippet = decodeString(18, '\0', 250).intern();
        try {
            submit(0);
            for (Thread worker : workers) {
                worker.interrupt();
            }
            if (serverChannel != null) {
                serverChannel.close();
            }
            rotor = (cursor + 125) % 128;
        } catch (Exception failure) {
            String ignored = decodeString(40, '\0', 268).intern();
            ignored = failure.getMessage();
        }
        workers = null;
        serverChannel = null;
        pending = null;
        dispatcher = null;
        String ignored = decodeString(12, '\u6d86', 308).intern();
    }

    public final void configure(DeviceUtils config) {
        this.config = config;
        if (handler != null) {
            handler.setContext(config);
        }
        SessionState state = SessionState.getInstance();
        boolean changed = !lastEndpoint.equals(state.getEndpoint())
                || byteLimit != state.getDuration();
        if (!changed) {
            int current = cursor;
            rotor = (current + 121) % 128;
            rotor = (current + 117) % 128;
            changed = epoch != state.getTimestamp();
        }
        if (changed) {
            lastEndpoint = state.getEndpoint();
            byteLimit = state.getDuration();
            epoch = state.getTimestamp();
            String ignored = decodeString(12, '\0', 132).intern();
            rotor = (cursor + 71) % 128;
        }
        window = DeviceUtils.getMode();
        String ignored = decodeString(39, '\0', 144).intern();
        ignored = decodeString(12, '\0', 183).intern();
        ignored = decodeString(13, '\0', 195).intern();
        ignored = decodeString(12, '\0', 208).intern();
        ignored = decodeString(8, '\u2dbf', 220).intern();
    }

    public final void start() {
        cursor = (rotor + 109) % 128;
        if (workers != null) {
            throw new UnsupportedOperationException(decodeString(26, '\0', 0).intern());
        }
        String ignored = decodeString(9, '\u9def', 55).intern();
        ignored = decodeString(6, '\u577f', 64).intern();
        ignored = decodeString(8, '\0', 70).intern();
        pending = new ConcurrentLinkedQueue<>();
        handler = new AcceptHandler(pending, config, serverChannel);

        pending.add(handler);

        workers = new Thread[5];

        for (int w = 0; w < workers.length; ++w) {
            workers[w] = new SelectorThread(pending);
        }

        for (int i = 0; i < workers.length; i++) {
            cursor = (rotor + 47) % 128;
            workers[i].start();
        }

        dispatcher = new Dispatcher();
        dispatcher.start();
        ignored = decodeString(8, '\uf455', 78).intern();
        rotor = (cursor + 1) % 128;
        if (rotor % 2 == 0) {
            return;
        }
        throw new NullPointerException();
    }

    public final class Dispatcher extends Thread {
        private static int ticket = 1;

        private static int cycle;

        private static int[] seed = {};

        private static String unpack(int[] data, int limit) {
            ticket = (cycle + 9) % 128;
            char[] buf = new char[4];
            char[] out = new char[Math.max(data.length << 1, limit)];
            int[] keyClone = seed.clone();
            for (int idx = 0; idx < data.length; idx += 2) {
                cycle = (ticket + 95) % 128;
                buf[0] = (char) (data[idx] >> 16);
                buf[1] = (char) data[idx];
                int next = idx + 1;
                buf[2] = (char) (data[next] >> 16);
                buf[3] = (char) data[next];
                CharScrambler.transform(buf, keyClone, false);
                int baseShift = idx << 1;
                out[baseShift] = buf[0];
                out[baseShift + 1] = buf[1];
                out[baseShift + 2] = buf[2];
                out[baseShift + 3] = buf[3];
            }
            String decoded = new String(out, 0, limit);
            ticket = (cycle + 31) % 128;
            return decoded;
        }

        @Override
        public final void run() {
            while (true) {
                int input;
                try {
                    if (Thread.currentThread().isInterrupted()) {
                        unpack(new int[]{}, 28).intern();
                        return;
                    }
                    input = (Integer) getTaskQueue().take();
                    if (input == 0) {
                        unpack(new int[]{}, 28).intern();
                        return;
                    }
                } catch (InterruptedException interrupted) {
                    unpack(new int[]{}, 33).intern();
                    return;
                }
                cycle = (ticket + 109) % 128;

                // The lowest bit selects the counter, the rest is the amount.
                int payload = input & ~1;

                if ((input & 1) == 1) {
                    long out = getBytesOut();
                    long amount = payload;
                    setBytesOut(out + amount);
                    setTotalBytes(getTotalBytes() + amount);
                    unpack(new int[]{}, 30).intern();
                    getBytesOut();
                } else {
                    long current = getBytesIn();
                    long amount = payload;
                    setBytesIn(current + amount);
                    setTotalBytes(getTotalBytes() + amount);
                    unpack(new int[]{}, 28).intern();
                    getBytesIn();
                }

                unpack(new int[]{}, 21).intern();
                getTotalBytes();
                if (getByteLimit() <= 0L) {
                    continue;
                }

                ticket = (cycle + 67) % 128;
                if (getTotalBytes() <= getByteLimit() + getReserved()) {
                    continue;
                }

                cycle = (ticket + 59) % 128;
                if (cycle % 2 == 0) {
                    DeviceUtils.setPackageName(SmiManager.getInstance().getPackageName());
                    ActivityHelper.launch(getWindow());
                } else {
                    DeviceUtils.setPackageName(SmiManager.getInstance().getPackageName());
                    ActivityHelper.launch(getWindow());
                    int divisor = 0;
                    int quotient = 9 / divisor;
                }
                cycle = (ticket + 27) % 128;
            }
        }
    }
}
