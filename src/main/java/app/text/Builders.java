/*
 * Static helpers that join strings, numbers and fragments through StringBuilder or the + operator,
 * plus two small affine formulas for float and int values.
 */
package app.text;

import androidx.fragment.app.Fragment;

public class Builders {

    /**
     * Shifts by start, scales, then adds offset; for example value 5, start 2, scale 3, offset 1
     * gives (5-2)*3+1 = 10.
     */
    public static float lerp(float value, float start, float scale, float offset) {
        return (value - start) * scale + offset;
    }

    /**
     * Integer division truncates after multiplying, so value 7, num 3, den 2, offset 1 gives 21/2
     * = 10, plus 1 = 11; den 0 throws ArithmeticException and a large value*num wraps.
     */
    public static int scaleInt(int value, int num, int den, int offset) {
        return (value * num) / den + offset;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Appends to the caller's builder, so the returned string includes anything it already held.
     */
    public static String appendBoth(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String text) {
        StringBuilder sb = new StringBuilder();
        sb.append(text);
        return sb;
    }

    public static StringBuilder newBuilderWith(String a, String b) {
        StringBuilder sb = new StringBuilder();
        sb.append(a).append(b);
        return sb;
    }

    public static void describeFragment(String prefix, Fragment fragment) {
        String description = prefix + fragment;
    }

    public static int lengthPlus(String s, int n) {
        // This resolves to String.valueOf(Object), so a null s counts as "null": null with n 2
        // gives 6.
        return String.valueOf(s).length() + n;
    }

    public static String buildWithCapacity(int capacity, String a, int b) {
        // Capacity only sizes the initial buffer and a negative value throws
        // NegativeArraySizeException.
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static String build5(int capacity, String a, int b, String c, int d) {
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        return sb.toString();
    }

    public static String build4(int capacity, String a, String b, String c) {
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    public static String concatInt(String a, int n) {
        return a + n;
    }

    public static String concatLong(String a, long n) {
        return a + n;
    }

    public static String concatFragment(String a, Fragment fragment, String b) {
        return a + fragment + b;
    }
}
