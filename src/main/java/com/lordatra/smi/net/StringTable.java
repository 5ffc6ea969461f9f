/*
 * Turns an encoded string into plain text. CharCipher.decrypt runs first with a fixed key, then a
 * second mask is removed and the four leading chars are dropped. getString interns the result for
 * any index.
 */
package com.lordatra.smi.net;

import com.string.cipher.CharCipher;

public final class StringTable {

    // the decoding key
    private static long key = 5240735099224323858L;


    private static String decode(String str) {
        char[] strChars = (str != null) ? str.toCharArray() : null;
        char[] result = CharCipher.decrypt(key, strChars);
        // unmask the body with the four leading chars and the key
        for (int i = 4; i < result.length; i++) {
            result[i] = (char) (result[i] ^ result[i % 4] ^ (key * (i - 4)));
        }

        // drop the four leading chars
        return new String(result, 4, result.length - 4);
    }

    public static String getString(final int index) {
        String str = "";
        switch (index) {
            case 2:
                str = decode(str);
                break;
            case 3:
                str = decode(str);
                break;
            case 4:
                str = decode(str);
                break;
            case 5:
                str = decode(str);
                return str.intern();
            case 6:
                str = decode(str);
                break;
            case 7:
                str = decode(str);
                break;
            case 8:
                str = decode(str);
                break;
            case 9:
                str = decode(str);
                return str.intern();
            default:
                str = decode(str);
                break;
        }
        return str.intern();
    }

}
