/*
 * Holds three strings read from a JSON object, each field keeping its empty-string default unless
 * the object has a non-null entry under the matching key. The keys are not literals: decode
 * rebuilds each one from a slice of the shared keyChars table, so the constructor's reads depend
 * on that table and on the offsets it passes. The static counters sequence and sequenceState are
 * rewritten modulo 128 by decode and by each getter, so they are mutable state shared by all
 * instances.
 */
package com.lordatra.smi.sync;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerConfig {
    private String first = "";
    private String second = "";
    private String third = "";

    /**
     * Multiplied by the character position in decode, so position 0 gets no contribution and later
     * positions get position * xorSeed cut down to a char.
     */
    private static long xorSeed = -1641918872320087672L;
    private static int sequence = 1;

    private static char[] keyChars = {};

    private static int sequenceState;

    public ServerConfig() {}

    /**
     * A null json leaves all three fields empty; any throwable raised while reading, including
     * JSONException from getString, is passed on unchanged through sneakyThrow.
     */
    public ServerConfig(JSONObject json) throws JSONException {
        try {
            if (json != null) {
                // Checking both has and isNull means an explicit JSON null keeps the default
                // instead of being read with getString.
                if (json.has(decode('\0', 0, 3).intern()) && !json.isNull(decode('\0', 0, 3).intern())) {
                    first = json.getString(decode('\0', 0, 3).intern());
                }
                if (json.has(decode('\0', 3, 3).intern()) && !json.isNull(decode('\0', 3, 3).intern())) {
                    second = json.getString(decode('\0', 3, 3).intern());
                }
                if (json.has(decode('\uce0c', 6, 8).intern()) && !json.isNull(decode('\uce0c', 6, 8).intern())) {
                    third = json.getString(decode('\uce0c', 6, 8).intern());
                }
                // the fourth value is read but not stored
                if (json.has(decode('\u012f', 14, 10).intern()) && !json.isNull(decode('\u012f', 14, 10).intern())) {
                    json.getString(decode('\u012f', 14, 10).intern());
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Arrays.copyOf makes a local table of exactly startIndex + length chars, padding with '\0' if
     * keyChars is shorter; each char of the slice is then XORed with i * xorSeed and with prefix,
     * so at i = 0 the output char is just the table char XOR prefix.
     */
    private static String decode(char prefix, int startIndex, int length) {
        char[] keyChars = java.util.Arrays.copyOf(ServerConfig.keyChars, startIndex + length);
        // These counter writes, and the ones inside the loop, only advance shared state; none of
        // them feeds into the characters produced.
        int next = sequenceState + 57;
        sequence = next % 128;

        char[] decodedChars = new char[length];
        for (int i = 0; i < length; i++) {
            int step = sequence + 25;
            sequenceState = step % 128;

            char encryptedChar = keyChars[startIndex + i];
            long xorResult = ((long) i) * xorSeed;
            decodedChars[i] = (char) (encryptedChar ^ xorResult ^ prefix);
        }

        return new String(decodedChars);
    }

    // ---- Getters ----
    public final String getFirst() {
        // The arithmetic around the read changes only sequenceState; the value returned is the
        // field as the constructor left it, or empty.
        int current = sequence;
        int next = current + 67;
        sequenceState = next % 128;
        String result = first;
        next = current + 71;
        sequenceState = next % 128;
        return result;
    }

    public final String getSecond() {
        int next = sequenceState + 21;
        int current = sequence = next % 128;
        String result = second;
        next = current + 13;
        sequenceState = next % 128;
        if (next % 2 == 0) {
            return result;
        }
        throw null;
    }

    public final String getThird() {
        int next = sequence + 3;
        int current = sequenceState = next % 128;
        String result = third;
        next = current + 79;
        sequence = next % 128;
        if (next % 2 != 0) {
            return result;
        }
        int quotient = 35 / 0;
        return result;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException and the cast is erased, so the
        // original throwable propagates as is; the RuntimeException return type only lets callers
        // write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
