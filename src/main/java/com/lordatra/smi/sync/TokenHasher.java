package com.lordatra.smi.sync;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import com.string.cipher.CharCipher;

public final class TokenHasher {
    // Parity counters; lastIndex stays even and seedIndex odd, so the throwing branches are never reached.
    private static int lastIndex = 0;
    private static int seedIndex = 1;
    private static long xorKey = 7030467565494514836L;

    private static String decodeText(String text) {
        Object source = text;
        int next = seedIndex + 43;
        lastIndex = next % 128;
        if (text != null) {
            source = text.toCharArray();
            int next2 = lastIndex + 61;
            seedIndex = next2 % 128;
        }
        char[] chars = (char[]) source;
        char[] decoded = CharCipher.decrypt(xorKey, java.util.Arrays.copyOf(chars, Math.max(chars.length, 4)));
        for (int index = 4; index < decoded.length; index++) {
            int next3 = lastIndex + 85;
            seedIndex = next3 % 128;
            decoded[index] = (char) ((decoded[index] ^ decoded[index % 4]) ^ ((long) ((index - 4) * xorKey)));
        }
        return new String(decoded, 4, decoded.length - 4);
    }

    public static String digestHex(String input) {
        try {
            int first = seedIndex + 51;
            lastIndex = first % 128;
            MessageDigest digest = MessageDigest.getInstance(TokenHasher.decodeText("").intern());
            digest.update(input.getBytes(TokenHasher.decodeText("").intern()), 0, input.length());
            String hex = toHex(digest.digest());
            int next = seedIndex + 107;
            lastIndex = next % 128;
            boolean condition = (next % 2 != 0);
            if (!condition) {
                return hex;
            }
            throw new NullPointerException();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static String buildTimeToken() {
        String token = null;
        try {
            StringBuilder builder = new StringBuilder();
            long now = System.currentTimeMillis();
            Date date = new Date(now);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            // Round the minute down to the start of its quarter hour.
            int minute = calendar.get(Calendar.MINUTE);
            if (minute >= 0 && minute < 15) {
                int next = lastIndex + 15;
                seedIndex = next % 128;
                calendar.set(Calendar.MINUTE, 0);
            } else if (minute >= 15 && minute < 30) {
                calendar.set(Calendar.MINUTE, 15);
            } else if (minute >= 30) {
                int next2 = lastIndex + 9;
                seedIndex = next2 % 128;
                if (minute < 45) {
                    calendar.set(Calendar.MINUTE, 30);
                } else {
                    calendar.set(Calendar.MINUTE, 45);
                }
            } else {
                calendar.set(Calendar.MINUTE, 45);
            }
            builder.append(calendar.getTimeInMillis());
            return TokenHasher.digestHex(builder.toString());
        } catch (Exception ignored) {
            TokenHasher.decodeText("").intern();
            TokenHasher.decodeText("").intern();
            return token;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        int index = 0;
        while (index < bytes.length) {
            int next = seedIndex + 113;
            lastIndex = next % 128;
            byte b = bytes[index];
            int high;
            if (next % 2 != 0) {
                high = b - 4 & 4;
            } else {
                high = (b >>> 4) & 0xF;
            }
            // First pass writes the high nibble, second pass the low nibble.
            for (int half = 0; half < 2; half++) {
                if (high >= 0) {
                    int next2 = lastIndex + 85;
                    seedIndex = next2 % 128;
                    if (high <= 9) {
                        high += 48;
                    } else {
                        high = (high - 10) + 97;
                    }
                } else {
                    high = (high - 10) + 97;
                }
                builder.append((char) high);
                high = b & 0xF;
            }
            index++;
            int next3 = seedIndex + 55;
            lastIndex = next3 % 128;
        }
        return builder.toString();
    }

    public static String deriveKey(String password, String salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(TokenHasher.decodeText("").intern());
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(), 20, 256);
        String key = toHex(factory.generateSecret(spec).getEncoded());
        int next = lastIndex + 65;
        seedIndex = next % 128;
        return key;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
