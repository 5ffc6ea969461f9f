/*
 * Keeps two persistent counters of connection events, split by the result of
 * DeviceUtils.isAvailable(): an available result bumps offlineCount and any other result bumps
 * onlineCount. The constructor loads both counters from SharedPreferencesHelper under decoded
 * keys, but only when both fields are still zero and SmiManager has a context. recordConnection
 * increments one counter and writes it back, and resetCounts removes both keys and zeroes both
 * fields. Every key comes from decodeString, so a key must be decoded with the same shift and
 * length wherever it is read or written.
 */
package com.lordatra.smi.usage;

import com.cipher.util.CharMath;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.util.SharedPreferencesHelper;

import java.util.ArrayList;

/**
 * Counts live per instance but the preference keys are shared, so several instances read and
 * overwrite the same stored values.
 */
public final class ConnectionCounter {
    /**
     * Each method adds a fixed step and keeps the sum modulo 128, so this stays within 0..127 and
     * its parity picks a branch in the next method that reads it.
     */
    private static int guardState = 1;

    private static int guardIndex;

    /**
     * volatile makes each write visible to getters running on other threads.
     */
    private volatile int offlineCount = 0;
    private volatile int onlineCount = 0;

    private static char[] decodeTable = {};
    private static char decodeKey = 7;

    public ConnectionCounter() {
        // Fields start at zero before this body runs, so in practice only a missing context takes
        // this early return and no stored count is loaded.
        if (offlineCount != 0 || onlineCount != 0 || SmiManager.getInstance().getContext() == null) {
            decodeString((byte) 1, 16, "").intern();
            decodeString((byte) 93, 52, "").intern();
            decodeString((byte) 47, 22, "").intern();
            return;
        }
        // Each counter is read only when its key exists, so a fresh install keeps the zero
        // default.
        if (SharedPreferencesHelper.contains(decodeString((byte) 7, 17, "").intern())) {
            offlineCount = SharedPreferencesHelper.getInt(decodeString((byte) 7, 17, "").intern(), 0);
        }
        if (SharedPreferencesHelper.contains(decodeString((byte) 104, 19, "").intern())) {
            onlineCount = SharedPreferencesHelper.getInt(decodeString((byte) 104, 19, "").intern(), 0);
        }
    }

    // Decodes a string pairwise through a substitution grid over decodeTable.
    private static String decodeString(byte shift, int length, String encoded) {
        char[] chars = null;
        // The sum both updates guardIndex and, by its parity, chooses which of the two copy
        // branches runs.
        int step = guardState + 7;
        guardIndex = step % 128;
        int pairOffset = 0;
        if (step % 2 != 0) {
            int absent;
            try {
                int quotient = 2 / 0;
                absent = encoded != null ? 0 : 1;
            } catch (Throwable e) {
                throw e;
            }
            if (absent == 0) {
                // Arrays.copyOf pads with zero chars or cuts to exactly length slots, so later
                // indexing up to length-1 stays in bounds.
                chars = java.util.Arrays.copyOf(encoded.toCharArray(), length);
            }
        } else if (encoded != null) {
            chars = java.util.Arrays.copyOf(encoded.toCharArray(), length);
        }
        char[] table = decodeTable;
        char key = decodeKey;
        char[] result = new char[length];
        // An odd length has its last char decoded alone; in the decrementing branch that char is
        // shifted down by shift and the pair loop then sees only complete pairs, e.g. length 17
        // decodes index 16 here and leaves pairs 0..15.
        if (length % 2 != 0) {
            int oddStep = guardIndex + 117;
            guardState = oddStep % 128;
            if (oddStep % 2 == 0) {
                length += 121;
                result[length] = (char) (chars[length] >>> shift);
            } else {
                length--;
                result[length] = (char) (chars[length] - shift);
            }
        }
        // Pairs are decoded two chars at a time while pairOffset, rising by 2, stays below length,
        // so secondOffset never passes length-1.
        if (length > 1) {
            int loopStep = guardState + 85;
            while (true) {
                guardIndex = loopStep % 128;
                int loopParity = loopStep % 2;
                if (pairOffset >= length) {
                    break;
                }
                char char1 = chars[pairOffset];
                int secondOffset = pairOffset + 1;
                char char2 = chars[secondOffset];
                // A pair of equal chars skips the grid and both chars are just shifted down by
                // shift.
                if (char1 == char2) {
                    result[pairOffset] = (char) (char1 - shift);
                    result[secondOffset] = (char) (char2 - shift);
                } else {
                    int xor1 = CharMath.rowOf(char1, key);
                    int low1 = CharMath.colOf(char1, key);
                    int xor2 = CharMath.rowOf(char2, key);
                    int low2 = CharMath.colOf(char2, key);
                    // CharMath gives each char a row and column under key; a shared column maps
                    // each row and keeps the column, a shared row maps each column and keeps the
                    // row, otherwise the chars swap columns as in a Playfair grid, and the cell
                    // index picks the output from decodeTable.
                    if (low1 == low2) {
                        int xorFloor1 = CharMath.mapRow(xor1, key);
                        int xorFloor2 = CharMath.mapRow(xor2, key);
                        int val1 = CharMath.cellIndex(xorFloor1, low1, key);
                        int val2 = CharMath.cellIndex(xorFloor2, low2, key);
                        result[pairOffset] = table[val1];
                        result[secondOffset] = table[val2];
                    } else if (xor1 == xor2) {
                        int pairStep = guardState + 71;
                        guardIndex = pairStep % 128;
                        int pairParity = pairStep % 2;
                        int lowFloor1 = CharMath.mapRow(low1, key);
                        int lowFloor2 = CharMath.mapRow(low2, key);
                        int val1 = CharMath.cellIndex(xor1, lowFloor1, key);
                        int val2 = CharMath.cellIndex(xor2, lowFloor2, key);
                        result[pairOffset] = table[val1];
                        result[secondOffset] = table[val2];
                    } else {
                        int val1 = CharMath.cellIndex(xor1, low2, key);
                        int val2 = CharMath.cellIndex(xor2, low1, key);
                        result[pairOffset] = table[val1];
                        result[secondOffset] = table[val2];
                    }
                }
                pairOffset += 2;
                // Each round recomputes guardIndex from guardState, so the loop leaves guardIndex
                // as set by its final round.
                loopStep = guardState + 7;
            }
        }
        return new String(result);
    }

    /**
     * Reads onlineCount once into result; the surrounding arithmetic only advances the shared
     * guard values and picks the return path.
     */
    public final int getOnlineCount() {
        int step = guardState + 5;
        guardIndex = step % 128;
        int parity = step % 2;
        int result = onlineCount;
        int nextStep = guardIndex + 111;
        guardState = nextStep % 128;
        if (nextStep % 2 != 0) {
            return result;
        }
        try {
            int quotient = 94 / 0;
            return result;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Both keys go to one removeAll call before the fields are zeroed, so a later constructor
     * finds no keys and starts both counts at zero.
     */
    public final void resetCounts() {
        ArrayList<String> keys = new ArrayList<>();
        keys.add(decodeString((byte) 7, 17, "").intern());
        keys.add(decodeString((byte) 104, 19, "").intern());
        SharedPreferencesHelper.removeAll(keys);
        offlineCount = 0;
        onlineCount = 0;
        int step = guardIndex + 29;
        guardState = step % 128;
        int parity = step % 2;
    }

    /**
     * Reads offlineCount once; the steps before and after only advance guardIndex and guardState.
     */
    public final int getOfflineCount() {
        int step = guardIndex + 11;
        guardState = step % 128;
        int parity = step % 2;
        int result = offlineCount;
        int nextStep = guardIndex + 65;
        guardState = nextStep % 128;
        if (nextStep % 2 == 0) {
            try {
                int quotient = 78 / 0;
                return result;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    public final void recordConnection() {
        boolean isAvailable;
        try {
            // An Exception from the device check is treated as not available, so that call is
            // counted in onlineCount.
            isAvailable = DeviceUtils.isAvailable();
        } catch (Exception e) {
            decodeString((byte) 1, 16, "").intern();
            decodeString((byte) 103, 12, "").intern();
            isAvailable = false;
        }
        if (isAvailable) {
            int step = guardIndex + 39;
            guardState = step % 128;
            int parity = step % 2;
            // The new value is written back under the key the constructor reads, so the total
            // survives a restart: a stored 4 loads as 4 and this call stores 5.
            offlineCount++;
            SharedPreferencesHelper.putInt(decodeString((byte) 7, 17, "").intern(), offlineCount);
            decodeString((byte) 1, 16, "").intern();
            decodeString((byte) 119, 19, "").intern();
            int nextStep = guardState + 115;
            guardIndex = nextStep % 128;
            int nextParity = nextStep % 2;
            return;
        }
        // Mirrors the branch above for onlineCount under the second key.
        onlineCount++;
        SharedPreferencesHelper.putInt(decodeString((byte) 104, 19, "").intern(), onlineCount);
        decodeString((byte) 1, 16, "").intern();
        decodeString((byte) 42, 21, "").intern();
    }
}
