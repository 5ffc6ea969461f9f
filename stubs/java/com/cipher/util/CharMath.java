/*
 * Stand-in for the obfuscator's table-index helper (no served package): a char stands in the cell of a
 * key x key grid given by its own code, and no row or column is shifted, so the caller's indices stay
 * inside the grid and its text is left as it is. The SDK's hidden strings are not decoded here.
 */
package com.cipher.util;

public class CharMath {
    public static int rowOf(char c, char key) {
        return c / key % key;
    }

    public static int colOf(char c, char key) {
        return c % key;
    }

    public static int mapRow(int row, char key) {
        return row;
    }

    public static int cellIndex(int row, int column, char key) {
        return row * key + column;
    }
}
