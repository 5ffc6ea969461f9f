/*
 * Rebuilds strings at class load by pair substitution over a char table, exposing them through
 * public static fields and getLabel, while the nested KeyConstants builds banner by joining
 * getLabel with two stream-XOR decryptions. decode reads alphabet and key, so initTables has to
 * run first, and the static block calls it before any decode. counter and counterState are shared
 * modulo-128 state advanced by decode and getLabel; KeyConstants keeps its own counter and
 * stateIndex pair for the same purpose.
 */
package com.lordatra.smi.sync;

public final class StringDecryptor {
    private static int counterState = 0;
    public static String stringFour = null;
    public static String hostName = null;
    public static String stringThree = null;
    public static String stringTwo = null;
    private static char key = 0;
    private static int counter = 1;
    private static char[] alphabet = null;
    static {
        // Must come before the decode calls: decode copies alphabet and key into locals, and
        // decoding before this would index a null table.
        initTables();
        stringTwo = decode(7, "", (byte) 63).intern();
        stringThree = decode(7, "", (byte) 63).intern();
        stringFour = decode(7, "", (byte) 63).intern();
        int next = counter + 29;
        counterState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    // Decodes character pairs through a 2D table; equal pairs and an odd last char are only shifted.
    private static String decode(int length, String encoded, byte shift) {
        char[] input = null;
        if (encoded != null) {
            // Arrays.copyOf fits the encoded chars to exactly length, padding with '\0' when
            // encoded is shorter and dropping the rest when it is longer.
            input = java.util.Arrays.copyOf(encoded.toCharArray(), length);
            int next = counterState + 23;
            counter = next % 128;
        }
        char[] table = alphabet;
        char tableKey = key;
        char[] output = new char[length];
        // An odd length handles the last char first and shrinks length, so the pair loop only sees
        // whole pairs; e.g. length 7 shifts output[6] and then decodes pairs 0-1, 2-3 and 4-5.
        if (length % 2 != 0) {
            length--;
            output[length] = (char) (input[length] - shift);
        }
        if (length > 1) {
            int next = counter + 105;
            counterState = next % 128;
            for (int index = 0; index < length; index += 2) {
                int step = counterState + 59;
                int state = step % 128;
                counter = state;
                char first = input[index];
                int pairIndex = index + 1;
                char second = input[pairIndex];
                if (first != second) {
                    int firstRow = com.cipher.util.CharMath.rowOf(first, tableKey);
                    int firstCol = com.cipher.util.CharMath.colOf(first, tableKey);
                    int secondRow = com.cipher.util.CharMath.rowOf(second, tableKey);
                    int secondCol = com.cipher.util.CharMath.colOf(second, tableKey);
                    // Same column: the column is kept and each row goes through mapRow before the
                    // cell is looked up.
                    if (firstCol == secondCol) {
                        int mappedFirst = com.cipher.util.CharMath.mapRow(firstRow, tableKey);
                        int mappedSecond = com.cipher.util.CharMath.mapRow(secondRow, tableKey);
                        int firstCell = com.cipher.util.CharMath.cellIndex(mappedFirst, firstCol, tableKey);
                        int secondCell = com.cipher.util.CharMath.cellIndex(mappedSecond, secondCol, tableKey);
                        output[index] = table[firstCell];
                        output[pairIndex] = table[secondCell];
                    } else if (firstRow == secondRow) {
                        int mappedFirst = com.cipher.util.CharMath.mapRow(firstCol, tableKey);
                        int mappedSecond = com.cipher.util.CharMath.mapRow(secondCol, tableKey);
                        int firstCell = com.cipher.util.CharMath.cellIndex(firstRow, mappedFirst, tableKey);
                        int secondCell = com.cipher.util.CharMath.cellIndex(secondRow, mappedSecond, tableKey);
                        output[index] = table[firstCell];
                        output[pairIndex] = table[secondCell];
                    } else {
                        int firstCell = com.cipher.util.CharMath.cellIndex(firstRow, secondCol, tableKey);
                        int secondCell = com.cipher.util.CharMath.cellIndex(secondRow, firstCol, tableKey);
                        output[index] = table[firstCell];
                        output[pairIndex] = table[secondCell];
                    }
                } else {
                    // Equal chars are not looked up in the table; each is only reduced by shift,
                    // e.g. shift 35 turns 'F' (70) into '#' (35).
                    state += 103;
                    counterState = state % 128;
                    output[index] = (char) (first - shift);
                    output[pairIndex] = (char) (second - shift);
                }
            }
        }
        return new String(output);
    }

    /**
     * Public, so a later call replaces the table and key seen by every decode after it.
     */
    public static void initTables() {
        alphabet = new char[]{};
        key = (char) 4;
    }

    /**
     * Decodes 15 chars with shift 35 on each call rather than caching; intern makes repeated
     * results share one instance.
     */
    public static String getLabel() {
        int next = counterState + 31;
        counter = next % 128;
        String str = decode(15, "", (byte) 35).intern();
        next = counter + 89;
        counterState = next % 128;
        return str;
    }

    /**
     * Initialized separately from the outer class: its static block runs initKeys, then builds
     * banner, whose getLabel call also triggers StringDecryptor's own static initializer.
     */
    public final static class KeyConstants {

        public static final String banner;

        private static long seed;
        private static int keyIndex;
        private static char pad;
        private static int stateIndex;
        private static int counter = 1;

        static {
            initKeys();
            banner = StringDecryptor.getLabel() + decrypt("", -1987150167, "", "", (char) 0x1060).intern() + decrypt("", -277297150, "", "", (char) 0xEDC1).intern();
            int next = stateIndex + 13;
            counter = next % 128;
        }

        /**
         * Copies keyRef1 and keyRef2 into two four-char buffers, changes them by maskKey and
         * scheduleOffset, then for each index lets KeyScheduler.advance update both and XORs the
         * payload char with keyBuffer1[(index + 3) % 4] and the static seed, keyIndex and pad.
         */
        private static String decrypt(String keyRef2, int scheduleOffset, String keyRef1, String ciphertext, char maskKey) {
            int next = stateIndex + 119;
            counter = next % 128;
            if (next % 2 != 0) {
                char[] payload = (ciphertext != null) ? ciphertext.toCharArray() : null;
                int index = 0;
                char[] masterKey = (keyRef1 != null) ? keyRef1.toCharArray() : null;
                char[] scheduleRef1 = null;
                if (keyRef2 != null) {
                    scheduleRef1 = keyRef2.toCharArray();
                    int keyStep = stateIndex + 59;
                    counter = keyStep % 128;
                }
                // Copying to length 4 truncates or zero-pads each key, so indices 0 to 3 stay in
                // range whatever the key length.
                char[] keyBuffer1 = java.util.Arrays.copyOf(masterKey, 4);
                char[] keyBuffer2 = java.util.Arrays.copyOf(scheduleRef1, 4);
                keyBuffer1[0] = (char) (maskKey ^ keyBuffer1[0]);
                // scheduleOffset is cut to its low 16 bits by the char cast, and the sum wraps
                // modulo 65536.
                keyBuffer2[2] += (char) scheduleOffset;
                int length = payload.length;
                char[] result = new char[length];
                int loopStep = counter + 99;
                stateIndex = loopStep % 128;
                for (; index < length; index++) {
                    com.cipher.util.KeyScheduler.advance(keyBuffer1, keyBuffer2, index);
                    // The XOR runs in long and is cast back to char, so only the low 16 bits of
                    // seed and keyIndex affect the output.
                    result[index] = (char) (payload[index] ^ keyBuffer1[(index + 3) % 4] ^ seed ^ keyIndex ^ pad);
                }
                return new String(result);
            }
            throw null;
        }

        /**
         * Sets the three XOR constants decrypt reads; the static block calls it before building
         * banner, so banner is built with these values.
         */
        public static void initKeys() {
            keyIndex = 1264344208;
            seed = 0L;
            pad = '\0';
        }
    }
}
