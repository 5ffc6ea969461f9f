/*
 * Stand-in for the obfuscator's cipher helper (no served package): leaves its input as it is.
 * The SDK's hidden strings are not decoded here.
 */
package com.string.cipher;

public class CharCipher {
    public static char[] decrypt(long key, char[] data) {
        return data;
    }
}
