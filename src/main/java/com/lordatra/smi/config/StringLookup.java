package com.lordatra.smi.config;

public final class StringLookup {

    private static long key = -610144733158397202L;

    private static int counter = 1;

    private static int state;

    private static char[] data = {};

    public static String lookup(int id) {
        int next = counter + 73;
        state = next % 128;
        String value;
        switch (id) {
            case 1:
                value = decode('\uef12', 20, 0);
                break;
            case 2:
                value = decode('\u0a9a', 20, 20);
                break;
            case 3: {
                String interned = decode('\u271f', 20, 40).intern();
                int step = state + 7;
                counter = step % 128;
                if (step % 2 != 0) {
                    return interned;
                }
                // This branch fails with an ArithmeticException.
                int trap = 80 / 0;
                return interned;
            }
            case 4:
                value = decode('\u5581', 20, 60);
                break;
            case 5:
                value = decode('\u0000', 20, 80);
                break;
            case 6:
                value = decode('\u0000', 20, 100);
                break;
            case 7:
                value = decode('\u0000', 20, 120);
                break;
            case 8:
                value = decode('\u0000', 20, 140);
                break;
            case 9:
                value = decode('\u413f', 20, 160);
                break;
            default:
                value = decode('\ud871', 20, 180);
                break;
        }
        return value.intern();
    }

    /**
     * Decodes len chars of the data table starting at startIdx with the given char and the key.
     */
    private static String decode(char delim, int len, int startIdx) {
        int snapshot = state;
        int first = snapshot + 39;
        counter = first % 128;
        char[] value = new char[len];
        int second = snapshot + 111;
        counter = second % 128;
        int i = 0;
        while (i < len) {
            int step = counter + 53;
            state = step % 128;
            if (step % 2 != 0) {
                value[i] = (char) (int) ((data[startIdx - i] - (i ^ key)) / delim);
                i += 15;
                continue;
            }
            value[i] = (char) (int) (data[startIdx + i] ^ i * key ^ delim);
            i++;
        }
        return new String(value);
    }

}
