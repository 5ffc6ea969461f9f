/*
 * Stand-in for the obfuscator's pair cipher helper (no served package): leaves its input as it is.
 * The SDK's hidden strings are not decoded here.
 */
package com.cipher.runtime;

public class PairCipher {
    public static void transform(char[] pair, char key1, char key2, char key3, char key4) {
    }
}
