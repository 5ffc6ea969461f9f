package app.text;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public class Builders {

    // lerp — (value - start) * scale + offset
    public static float lerp(float value, float start, float scale, float offset) {
        return (value - start) * scale + offset;
    }

    // scaleInt — x * num / den + offset
    public static int scaleInt(int value, int num, int den, int offset) {
        // The product is taken before the division and in int, so it can overflow; integer
        // division truncates, e.g. 7 * 3 / 2 + 1 = 11.
        return (value * num) / den + offset;
    }

    // concat — a + b
    public static String concat(String a, String b) {
        return a + b;
    }

    // concat3 — a + b + c
    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    // appendBoth — sb.append(a); sb.append(b); return sb.toString()
    public static String appendBoth(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        // The builder passed in is changed, and the result holds whatever it held before.
        return sb.toString();
    }

    // newBuilder — new StringBuilder().append(text)
    public static StringBuilder newBuilder(String text) {
        StringBuilder sb = new StringBuilder();
        sb.append(text);
        return sb;
    }

    // newBuilderWith — new StringBuilder().append(a).append(b)
    public static StringBuilder newBuilderWith(String a, String b) {
        StringBuilder sb = new StringBuilder();
        sb.append(a).append(b);
        return sb;
    }

    // describeFragment — prefix + fragment, result discarded
    public static void describeFragment(String prefix, Fragment fragment) {
        // The string is built and then dropped, so the fragment's toString still runs.
        String description = prefix + fragment;
    }

    // lengthPlus — String.valueOf(s).length() + n
    public static int lengthPlus(String s, int n) {
        // A null string counts as the four characters of "null", e.g. null with n = 2 gives 6.
        return String.valueOf(s).length() + n;
    }

    // buildWithCapacity — new StringBuilder(capacity).append(a).append(b).toString()
    public static String buildWithCapacity(int capacity, String a, int b) {
        // The capacity only sizes the buffer; longer text still fits.
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    // build5 — new StringBuilder(capacity).append(a).append(b).append(c).append(d).toString()
    public static String build5(int capacity, String a, int b, String c, int d) {
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        return sb.toString();
    }

    // build4 — new StringBuilder(capacity).append(a).append(b).append(c).toString()
    public static String build4(int capacity, String a, String b, String c) {
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    // concatInt — a + n
    public static String concatInt(String a, int n) {
        return a + n;
    }

    // concatLong — a + n
    public static String concatLong(String a, long n) {
        // Both the int and long forms give the plain decimal digits of the number.
        return a + n;
    }

    // concatFragment — a + fragment + b
    public static String concatFragment(String a, Fragment fragment, String b) {
        return a + fragment + b;
    }
}
