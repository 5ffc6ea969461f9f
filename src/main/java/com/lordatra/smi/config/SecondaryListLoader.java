/*
 * Refills the list behind DeviceUtils.getSecondaryItems with the strings of the JSON array given
 * at construction. The list is cleared first and elements are appended in array order; an element
 * that getString rejects is left out. The decodeString helper passes the input through
 * PairCipher.transform two chars at a time with the four static key chars, then reads the first
 * decoded char as the count of chars that follow it.
 */
package com.lordatra.smi.config;

import com.cipher.runtime.PairCipher;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runnable that replaces the secondary item list with the entries of a JSON array.
 */
public final class SecondaryListLoader implements Runnable {

    private JSONArray items;

    /**
     * The four key chars go to PairCipher.transform in the order key1, key2, key3, key4, not in
     * the order they are declared.
     */
    private static char key3 = '\u34d3';

    private static char key1 = '\u1f6a';

    private static char key4 = '\u80d6';

    private static char key2 = '\ua54e';

    private static int counter = 1;

    private static int state;

    public SecondaryListLoader(final JSONArray items) {
        this.items = items;
    }

    @Override
    public final void run() {
        int next = state + 15;
        counter = next % 128;
        // Clearing first makes each run replace the list's contents; an empty array leaves it
        // empty.
        if (!DeviceUtils.getSecondaryItems().isEmpty()) {
            DeviceUtils.getSecondaryItems().clear();
        }
        int step = counter + 9;
        state = step % 128;
        int i = 0;
        while (i < items.length()) {
            try {
                DeviceUtils.getSecondaryItems().add(items.getString(i));
            } catch (JSONException e) {
                decodeString("").intern();
            }
            i++;
            int after = counter + 19;
            state = after % 128;
        }
    }

    /**
     * Deciphers the input two chars at a time; the first decoded char holds the result length.
     */
    private static String decodeString(String encoded) {
        char[] charArray = null;
        int next = counter + 87;
        int mod = next % 128;
        state = mod;
        if (encoded != null) {
            mod += 3;
            counter = mod % 128;
            charArray = encoded.toCharArray();
        }
        // The input length must be even, because each step reads chars i and i + 1.
        char[] decoded = new char[charArray.length];
        char[] pair = new char[2];
        for (int i = 0; i < charArray.length; i += 2) {
            int step = counter + 95;
            state = step % 128;
            pair[0] = charArray[i];
            int second = i + 1;
            pair[1] = charArray[second];
            // transform rewrites the reused pair array in place, so its two chars are copied out
            // before the next step overwrites them.
            PairCipher.transform(pair, key1, key2, key3, key4);
            decoded[i] = pair[0];
            decoded[second] = pair[1];
        }
        // Char 0 is taken as a count: decoded {3, 'a', 'b', 'c', 'x'} yields "abc". The count must
        // not exceed decoded.length - 1.
        char length = decoded[0];
        return new String(decoded, 1, length);
    }

}
