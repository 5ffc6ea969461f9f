/*
 * Collects AppItemCache entries in a static list, created on first use, when store accepts its key
 * strings, and clear empties that list. store works out a delay: half the time left before a
 * deadline, with a 60000 ms fallback. decode XORs CharCipher output against a four-char key block.
 * All state is static and shared, including two counters the methods step modulo 128.
 */
package com.lordatra.smi.config;

import com.string.cipher.CharCipher;
import com.lordatra.freezone.cache.AppItemCache;

import java.util.ArrayList;

/**
 * Collects cache items for accepted keys; the collected items can be cleared at once.
 */
public final class ExpiringCache {

    /**
     * Read by decode, so initSeed must set it before any decode call.
     */
    private static long cipherKey;

    /**
     * Kept in 0..127 by % 128; its parity picks branches in clear and the static block.
     */
    private static int stepCounter = 1;

    private static long intervalDivisor;

    private static long defaultDelay;

    private static ArrayList<AppItemCache> entries;

    private static int stepState;

    static {
        // Must run before decode, because decode reads cipherKey.
        initSeed();
        decode("").intern();
        intervalDivisor = 2L;
        defaultDelay = 60000L;
        entries = null;
        int i = stepCounter + 77;
        stepState = i % 128;
        if (i % 2 != 0) {
            int i2 = 46 / 0;
        }
    }

    public static void clear() {
        int i = stepState + 121;
        stepCounter = i % 128;
        if (i % 2 != 0) {
            // The list stays null until the first accepted store, so it is checked before
            // clearing.
            if (entries != null) {
                entries.clear();
            }
            int i2 = stepCounter + 19;
            stepState = i2 % 128;
            if (i2 % 2 != 0) {
                int i3 = 21 / 0;
                return;
            }
            return;
        }
        throw null;
    }

    public static void initSeed() {
        cipherKey = 4351867704521803609L;
    }

    /** Decodes an obfuscated string; the first four decoded chars serve as the key block. */
    private static String decode(String str) {
        int i = stepState + 119;
        stepCounter = i % 128;
        // Pads to at least four chars so that the key block at indexes 0..3 always exists.
        char[] charArray = str != null ? java.util.Arrays.copyOf(str.toCharArray(), Math.max(4, str.length())) : null;
        char[] decoded = CharCipher.decrypt(cipherKey, charArray);
        int i3 = stepState + 49;
        stepCounter = i3 % 128;
        for (int i6 = 4; i6 < decoded.length; i6++) {
            int i7 = stepCounter + 119;
            stepState = i7 % 128;
            // Each char from index 4 is XORed with key char i6 % 4 and (i6 - 4) * cipherKey, then
            // cut to 16 bits.
            decoded[i6] = (char) (int) (decoded[i6] ^ decoded[i6 % 4] ^ (i6 - 4) * cipherKey);
        }
        return new String(decoded, 4, decoded.length - 4);
    }

    public static void store(long j, String str, String str2) {
        int i = stepState + 79;
        stepCounter = i % 128;
        // The arguments are swapped here: str2 is checked for non-empty first, then str is
        // compared.
        if (!matchesKey(str2, str)) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        long currentTimeMillis2 = System.currentTimeMillis();
        // A deadline not in the future is pushed back by defaultDelay, e.g. now-1000 becomes
        // now+59000 and gives j2 = 29500.
        if (j <= currentTimeMillis2) {
            int i3 = stepCounter + 29;
            stepState = i3 % 128;
            j += defaultDelay;
        }
        long j2 = (j - currentTimeMillis2) / intervalDivisor;
        // Zero results when only 1 ms is left (1 / 2 = 0); the fallback is 60000 / 2 = 30000.
        if (j2 <= 0) {
            int i4 = stepState + 65;
            stepCounter = i4 % 128;
            j2 = defaultDelay / intervalDivisor;
        }
        decode("").intern();
        decode("").intern();
        decode("").intern();
        decode("").intern();
        if (currentTimeMillis + j2 == 0) {
            decode("").intern();
            return;
        }
        AppItemCache cacheItem = new AppItemCache((byte) 0);
        decode("").intern();
        // Created lazily, so clear has nothing to clear before the first accepted store.
        if (entries == null) {
            entries = new ArrayList<>();
        }
        entries.add(cacheItem);
    }

    private static boolean matchesKey(String str, String str2) {
        int i = stepCounter;
        int i2 = i + 55;
        stepState = i2 % 128;
        if (i2 % 2 != 0) {
            int i3 = 60 / 0;
        }
        if (str != null) {
            int i4 = i + 15;
            stepState = i4 % 128;
            if (i4 % 2 != 0) {
                int i5 = 84 / 0;
            }
            if (!str.isEmpty()) {
                return true;
            }
        }
        if (str2 != null) {
            int i6 = stepCounter + 97;
            stepState = i6 % 128;
            if (!str2.isEmpty() && str2.equals(decode("").intern())) {
                return true;
            }
        }
        decode("").intern();
        decode("").intern();
        return false;
    }
}
