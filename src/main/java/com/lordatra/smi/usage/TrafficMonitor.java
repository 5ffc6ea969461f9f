/*
 * Tracks network byte usage by sampling PortPool.peekTotalBytes() and adding the growth since the
 * previous sample to one of two static totals, usageBytes or usageBytesAlt, each saved through
 * SharedPreferencesHelper under its own decoded key. sample and refreshUsage both lead to
 * recordTraffic, which computes the delta, updates a total, passes it to reportUsage for storage
 * and then moves lastSampleBytes to the new reading. refreshUsage skips recording when
 * DeviceUtils.isAvailable() is true. The constructor reloads both totals, and getTotalMegabytes
 * reports the larger of their sum and the live reading.
 */
package com.lordatra.smi.usage;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.net.PortPool;
import com.lordatra.smi.util.SharedPreferencesHelper;

/**
 * Totals and decode state are static, so all instances and static calls share one set of counters.
 */
public final class TrafficMonitor {
    /**
     * Stepped modulo 128 by nearly every method, staying in 0..127; its parity steers branches.
     */
    private static int flowState = 1;

    private static int flowStateAlt;

    /**
     * Set by initTables, which the static initializer runs first, so decodeString can use it from
     * class load on.
     */
    private static long cipherKey;

    private static char[] charTable;

    /**
     * volatile makes each update visible across threads; the two usage fields are byte totals and
     * lastSampleBytes is the PortPool reading at the previous sample.
     */
    private static volatile long usageBytesAlt = 0;
    private static volatile long usageBytes = 0;
    private static volatile long lastSampleBytes = 0;

    static {
        // Must run before anything else here decodes a string, since decodeString reads charTable
        // and cipherKey.
        initTables();
        usageBytesAlt = 0;
        usageBytes = 0;
        lastSampleBytes = 0;
        int step = flowStateAlt + 105;
        flowState = step % 128;
        if ((step % 2 == 0 ? 67 : 86) == 67) {
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public TrafficMonitor() {
        // Because the totals are static, an instance created after any recorded traffic sees a
        // nonzero total and keeps the in-memory values instead of reloading.
        if (0 != usageBytesAlt || 0 != usageBytes || SmiManager.getInstance().getContext() == null) {
            decodeString(14, '\0', 26).intern();
            decodeString(54, '\u0c73', 40).intern();
            decodeString(21, '\u8665', 94).intern();
            return;
        }
        // This key is decoded exactly as in recordTraffic's += branch, so the load reads what that
        // branch stores.
        if (SharedPreferencesHelper.contains(decodeString(13, '\0', 0).intern())) {
            usageBytes = SharedPreferencesHelper.getLong(decodeString(13, '\0', 0).intern(), 0L);
        }
        if (SharedPreferencesHelper.contains(decodeString(13, '\u7add', 13).intern())) {
            usageBytesAlt = SharedPreferencesHelper.getLong(decodeString(13, '\u7add', 13).intern(), 0L);
        }
    }

    /**
     * Public, so calling it again resets cipherKey and replaces charTable with a fresh 277-char
     * array.
     */
    public static void initTables() {
        cipherKey = -6424088831424035992L;
        charTable = new char[277];
    }

    private static void reportUsage(String key, long value) {
        // Writes only a positive value while SmiManager has a context; zero, negative or
        // context-less calls store nothing.
        if (value > 0) {
            if (SmiManager.getInstance().getContext() != null) {
                SharedPreferencesHelper.putLong(key, value);
                decodeString(14, '\0', 26).intern();
                decodeString(2, '\0', 189).intern();
                decodeString(7, '\uf5c5', 191).intern();
                return;
            }
            int step = flowState + 41;
            flowStateAlt = step % 128;
            int parity = step % 2;
            decodeString(14, '\0', 26).intern();
            decodeString(51, '\0', 138).intern();
            int nextStep = flowState + 69;
            flowStateAlt = nextStep % 128;
            int nextParity = nextStep % 2;
            return;
        }
        decodeString(14, '\0', 26).intern();
        decodeString(23, '\ue2c2', 115).intern();
        int step = flowStateAlt + 29;
        flowState = step % 128;
        if ((step % 2 != 0 ? 36 : 7) == 36) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // The larger of the stored total and the current reading, in megabytes.
    public static long getTotalMegabytes() {
        int step = flowStateAlt + 69;
        flowState = step % 128;
        int parity = step % 2;
        // The sum of both totals is replaced by the live reading when that is at least as large:
        // totals of 3 MiB and 2 MiB with a reading of 4 MiB give 5, a reading of 6 MiB gives 6.
        long total = usageBytes + usageBytesAlt;
        long current = PortPool.peekTotalBytes();
        if (current < total) {
            int nextStep = flowStateAlt + 79;
            flowState = nextStep % 128;
            int nextParity = nextStep % 2;
        } else {
            total = current;
        }
        // Integer division by 1048576 (2^20) turns anything under one MiB into 0; a total of zero
        // or less is returned unchanged.
        if (total > 0) {
            total /= 1048576L;
            int nextStep = flowState + 125;
            flowStateAlt = nextStep % 128;
            int nextParity = nextStep % 2;
        }
        return total;
    }

    private static void recordTraffic(boolean primary) {
        int step = flowStateAlt + 13;
        flowState = step % 128;
        int parity = step % 2;
        long current = PortPool.peekTotalBytes();
        // With a last sample of 1000 and a reading of 1500, delta is 500; a reading that did not
        // rise adds nothing, but lastSampleBytes still moves to it below so the next delta starts
        // there.
        long delta = current - lastSampleBytes;
        if (delta > 0) {
            String key;
            long value;
            // Each branch pairs a total with its key and passes the new running total, not the
            // delta, to reportUsage.
            if (primary) {
                int nextStep = flowState + 27;
                flowStateAlt = nextStep % 128;
                String rawKey;
                if (nextStep % 2 == 0) {
                    usageBytes += delta;
                    rawKey = decodeString(13, '\0', 0);
                } else {
                    usageBytes |= delta;
                    rawKey = decodeString(53, '\0', 0);
                }
                key = rawKey.intern();
                value = usageBytes;
            } else {
                usageBytesAlt += delta;
                key = decodeString(13, '\u7add', 13).intern();
                value = usageBytesAlt;
            }
            reportUsage(key, value);
        }
        lastSampleBytes = current;
    }

    // Decodes a string from charTable by XOR with the position-scaled cipher key.
    private static String decodeString(int length, char key, int count) {
        char[] out = new char[length];
        int position = 0;
        int step = flowStateAlt + 73;
        flowState = step % 128;
        int parity = step % 2;
        while (true) {
            if (position >= length) {
                String decoded = new String(out);
                int nextStep = flowState + 113;
                flowStateAlt = nextStep % 128;
                if (nextStep % 2 == 0) {
                    return decoded;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Each char XORs the charTable entry at count+position with position*cipherKey
            // narrowed to a char and with key, so position 0 takes nothing from cipherKey;
            // count+length must stay within the 277 entries.
            out[position] = (char) (charTable[count + position] ^ (position * cipherKey) ^ key);
            position++;
        }
    }

    /**
     * Apart from interning the two decoded strings, the only lasting effect is on the flow state.
     */
    public static void touchStrings() {
        int step = flowState + 113;
        flowStateAlt = step % 128;
        int parity = step % 2;
        decodeString(14, '\0', 26).intern();
        decodeString(24, '\ub4b1', 253).intern();
        int nextStep = flowState + 79;
        flowStateAlt = nextStep % 128;
        int nextParity = nextStep % 2;
    }

    /**
     * Passes the caller's flag straight to recordTraffic, unlike refreshUsage, which checks the
     * device first and inverts its flag.
     */
    public static void sample(boolean primary) {
        int step = flowState + 57;
        flowStateAlt = step % 128;
        int odd = step % 2 != 0 ? 1 : 0;
        recordTraffic(primary);
        if (odd != 1) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * recordTraffic receives !alternate, so true adds the delta to usageBytesAlt and false to
     * usageBytes.
     */
    public static void refreshUsage(boolean alternate) {
        int step = flowStateAlt + 45;
        flowState = step % 128;
        int parity = step % 2;
        try {
            if (DeviceUtils.isAvailable()) {
                decodeString(14, '\0', 26).intern();
                decodeString(17, '\u8a2e', 198).intern();
                int skipStep = flowState + 75;
                flowStateAlt = skipStep % 128;
                int skipParity = skipStep % 2;
                return;
            }
            if (!alternate) {
                int nextStep = flowState + 59;
                flowStateAlt = nextStep % 128;
                int nextParity = nextStep % 2;
            }
            recordTraffic(!alternate);
        } catch (Exception e) {
            decodeString(14, '\0', 26).intern();
            decodeString(38, '\u0b3e', 215).intern();
            return;
        }
        int endStep = flowStateAlt + 101;
        flowState = endStep % 128;
        if (endStep % 2 != 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
