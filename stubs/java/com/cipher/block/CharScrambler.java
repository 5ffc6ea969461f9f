/*
 * Stand-in for the obfuscator's scrambling helper (no served package): leaves its input as it is.
 * The SDK's hidden strings are not decoded here.
 */
package com.cipher.block;

public class CharScrambler {
    public static void transform(char[] data, int[] key, boolean reverse) {
    }
}
