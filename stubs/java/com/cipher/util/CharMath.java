/*
 * Stand-in for the obfuscator's table-index helper (no served package): every char stands in the
 * first cell, so the caller's indices stay in range. The SDK's hidden strings are not decoded here.
 */
package com.cipher.util;

public class CharMath {
    public static int rowOf(char c, char key) {
        return 0;
    }

    public static int colOf(char c, char key) {
        return 0;
    }

    public static int mapRow(int row, char key) {
        return row;
    }

    public static int cellIndex(int row, int column, char key) {
        return 0;
    }
}
