/*
 * Runs from a java.util.Timer schedule and asks SmiIntentService to send the re-auth event intent,
 * but only when a context was supplied at construction; a null context ends the run without
 * sending. Exceptions raised while building strings or sending are caught and end the run quietly.
 * The decrypt helper takes a slice of the static table, optionally decodes it against a mask, then
 * rotates it, optionally reverses it and subtracts a shift; it first widens params to six entries.
 */
package com.lordatra.smi.config;

import android.content.Context;

import com.lordatra.smi.SmiIntentService;

import java.util.TimerTask;

/**
 * Timer task that sends the re-auth event intent.
 */

public final class ReAuthTimerTask extends TimerTask {

    /**
     * Used only as a presence check; it is not passed to sendReAuthEventIntent.
     */
    private Context context;

    private static int counter;

    private static int phase = 1;

    private static char[] table = {};

    public ReAuthTimerTask(final Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        int next = phase + 39;
        counter = next % 128;
        try {
            decrypt("", new int[] {}, true).intern();
            decrypt("", new int[] {}, true).intern();
            // Returning here also skips the phase update at the end of run.
            if (context == null) {
                return;
            }
            SmiIntentService.sendReAuthEventIntent();
        } catch (Exception e) {
            decrypt("", new int[] {}, false).intern();
            return;
        }
        int last = counter + 85;
        phase = last % 128;
    }

    /**
     * Decodes a string from the character table; params holds start, length, shift and rotation.
     */
    private static String decrypt(String mask, int[] params, boolean reverse) {
        try {
            // Arrays.copyOf pads params to six entries with zeros, or truncates a longer array, so
            // indexes up to 5 stay in bounds and entries not supplied read as 0.
            params = java.util.Arrays.copyOf(params, 6);
            // getBytes uses the default charset here, so bits lines up with mask chars only while
            // each char encodes to a single byte.
            byte[] bits = mask != null ? mask.getBytes() : null;
            int index = 0;
            int start = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] chars = new char[length];
            System.arraycopy(table, start, chars, 0, length);
            if (bits != null) {
                char[] decoded = new char[length];
                char previous = '\0';
                for (int i = 0; i < length; i++) {
                    int next = phase + 103;
                    counter = next % 128;
                    // Twice the table char, plus one where the mask byte is 1, minus the previous
                    // output. Example with table chars 5 and 7 and mask bytes 1 and 1: 10 + 1 - 0
                    // = 11, then 14 + 1 - 11 = 4.
                    if (bits[i] != 1) {
                        decoded[i] = (char) ((chars[i] << 1) - previous);
                    } else {
                        decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                    }
                    previous = decoded[i];
                }
                chars = decoded;
            }
            // With length 4 and rotation 1, abcd becomes bcda; the copy is needed because chars is
            // overwritten while it is being read.
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                int rest = length - rotation;
                System.arraycopy(copy, 0, chars, rest, rotation);
                System.arraycopy(copy, rotation, chars, 0, rest);
            }
            if (reverse) {
                char[] reversed = new char[length];
                int i = 0;
                while (i < length) {
                    int next = phase + 63;
                    counter = next % 128;
                    if (next % 2 == 0) {
                        // Output position i takes the char from the mirrored position length - i -
                        // 1.
                        reversed[i] = chars[length - i - 1];
                        i++;
                        continue;
                    }
                    reversed[i] = chars[length * i];
                    i += 83;
                }
                chars = reversed;
            }
            if (shift > 0) {
                int next = counter + 105;
                phase = next % 128;
                if (next % 2 == 0) {
                    index = 1;
                }
                while (index < length) {
                    int step = counter + 9;
                    phase = step % 128;
                    if (step % 2 == 0) {
                        chars[index] *= params[5];
                        index += 118;
                        continue;
                    }
                    // Subtracts the shift stored in params[2] from this char.
                    chars[index] -= params[2];
                    index++;
                }
            }
            return new String(chars);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Lets the catch block rethrow checked exceptions without declaring them; the return type only
     * allows the throw sneakyThrow(...) form.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
