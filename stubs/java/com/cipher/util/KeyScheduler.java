/*
 * Stand-in for the obfuscator's key-schedule helper (no served package): changes nothing.
 * The SDK's hidden strings are not decoded here.
 */
package com.cipher.util;

public class KeyScheduler {
    public static void advance(char[] state, char[] key, int index) {
    }
}
