/*
 * Refills the shared list behind DeviceUtils.getItems with the strings of the JSON array given at
 * construction. The list is cleared first, then each element is read with getString and appended
 * in array order, and an element that JSONArray cannot return as a string is left out through the
 * JSONException handler. The private decrypt helper builds text from the static table using a
 * parameter array and then applies, in this order, an optional mask-driven decoding, a rotation,
 * an optional reversal and a shift.
 */
package com.lordatra.smi.config;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runnable that replaces the item list with the entries of a JSON array.
 */
public final class ListLoader implements Runnable {

    /**
     * Read by index only; run does not change it.
     */
    private JSONArray items;

    private static int counter = 1;

    private static char[] table = {};

    private static int state;

    public ListLoader(final JSONArray items) {
        this.items = items;
    }

    @Override
    public final void run() {
        int next = counter + 79;
        state = next % 128;
        // Clearing before the loop makes each run a full replacement rather than an append; an
        // empty array leaves the list empty.
        if (!DeviceUtils.getItems().isEmpty()) {
            DeviceUtils.getItems().clear();
        }
        for (int i = 0; i < items.length(); i++) {
            int step = counter + 1;
            state = step % 128;
            boolean odd = step % 2 != 0;
            try {
                if (!odd) {
                    DeviceUtils.getItems().add(items.getString(i));
                    continue;
                }
                DeviceUtils.getItems().add(items.getString(i));
            } catch (JSONException e) {
                decrypt("", false, new int[] {}).intern();
                continue;
            }
            throw null;
        }
    }

    /**
     * Decodes a string from the character table; params holds start, length, shift and rotation.
     */
    private static String decrypt(String mask, boolean reverse, int[] params) {
        try {
            byte[] bits = null;
            if (mask != null) {
                int next = state + 95;
                counter = next % 128;
                // ISO-8859-1 maps each char to one byte, so bits[i] lines up with mask char i; the
                // mask must be at least length chars long.
                bits = mask.getBytes("ISO-8859-1");
            }
            int index = 0;
            // params needs at least four entries, and start plus length must fit inside table or
            // the arraycopy below throws IndexOutOfBoundsException.
            int start = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] chars = new char[length];
            System.arraycopy(table, start, chars, 0, length);
            if (bits != null) {
                char[] decoded = new char[length];
                char previous = '\0';
                // Each output char depends on the one before it: twice the table char, plus one
                // where the mask byte is 1, minus the previous output. Example with table chars 5
                // and 7 and mask bytes 1 and 0: 10 + 1 - 0 = 11, then 14 - 11 = 3.
                for (int i = 0; i < length; i++) {
                    int next = state + 31;
                    int mod = next % 128;
                    counter = mod;
                    if (bits[i] == 1) {
                        mod += 105;
                        state = mod % 128;
                        if (mod % 2 != 0) {
                            decoded[i] = (char) (chars[i] + 1 >> 1 << previous);
                        } else {
                            decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                        }
                    } else {
                        decoded[i] = (char) ((chars[i] << 1) - previous);
                    }
                    previous = decoded[i];
                }
                chars = decoded;
            }
            // Rotation moves the first rotation chars to the end: with length 5 and rotation 2,
            // abcde becomes cdeab.
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                int rest = length - rotation;
                System.arraycopy(copy, 0, chars, rest, rotation);
                System.arraycopy(copy, rotation, chars, 0, rest);
                int next = counter + 95;
                state = next % 128;
            }
            if (reverse) {
                int next = counter + 117;
                state = next % 128;
                char[] reversed = new char[length];
                int i = next % 2 != 0 ? 1 : 0;
                for (; i < length; i++) {
                    reversed[i] = chars[length - i - 1];
                }
                chars = reversed;
            }
            // Shift is subtracted from every char, so 'e' with shift 4 becomes 'a'; a shift of
            // zero or below leaves the chars as they are.
            if (shift > 0) {
                for (; index < length; index++) {
                    chars[index] -= params[2];
                }
            }
            return new String(chars);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any Throwable, checked ones such as UnsupportedEncodingException included, without
     * declaring it; the RuntimeException return type only lets callers write throw
     * sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
