package com.lordatra.smi.sync;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class AesCipher {
    private static long seed = -4343852850150920716L;
    private static AesCipher instance;
    private static int nextSlot;
    private static int sequence = 1;
    private static char[] table = {};
    private String secret;

    private AesCipher(String secret) {
        this.secret = secret;
    }

    public static AesCipher getInstance() {
        int i = sequence + 1;
        nextSlot = i % 128;
        if ((i % 2 != 0 ? 23 : 22) != 23) {
            if (instance == null) {
                try {
                    instance = new AesCipher(decode('\u0000', 0, 17).intern());
                } catch (Exception e) {
                    return null;
                }
            }
            AesCipher i2 = instance;
            int i3 = nextSlot + 31;
            sequence = i3 % 128;
            if ((i3 % 2 == 0 ? 24 : 34) == 34) {
                return i2;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Derives the key from the stored secret, which also serves as the salt.
    private SecretKey deriveKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(decode('\u0000', 20, 18).intern());
        KeySpec spec = new PBEKeySpec(this.secret.toCharArray(), this.secret.getBytes(), 20, 256);
        SecretKey key = factory.generateSecret(spec);
        int i = nextSlot + 5;
        sequence = i % 128;
        int i2 = i % 2;
        return key;
    }

    public final String encrypt(String plaintext) {
        try {
            Cipher cipher = Cipher.getInstance(decode('\u953d', 17, 3).intern());
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey());
            byte[] encrypted = cipher.doFinal(plaintext.getBytes());
            String result = Base64.encodeToString(encrypted, Base64.DEFAULT);
            int i = nextSlot + 79;
            sequence = i % 128;
            if ((i % 2 == 0 ? 0 : 1) != 0) {
                return result;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final String decrypt(String encoded) {
        try {
            Cipher cipher = Cipher.getInstance(decode('\u953d', 17, 3).intern());
            cipher.init(Cipher.DECRYPT_MODE, deriveKey());
            byte[] raw = Base64.decode(encoded.getBytes(), Base64.DEFAULT);
            byte[] decrypted = cipher.doFinal(raw);
            String result = new String(decrypted);
            int i = sequence + 123;
            nextSlot = i % 128;
            int i2 = i % 2;
            return result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static byte[] xor(byte[] key, byte[] data) {
        if ((key != null ? 0 : 1) != 1) {
            int i = nextSlot + 29;
            sequence = i % 128;
            if ((i % 2 == 0 ? 1 : 0) != 0) {
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            if ((data == null ? 1 : 0) == 0) {
                byte[] result = new byte[data.length];
                int dLen = data.length;
                int kLen = key.length;
                int i2 = sequence + 55;
                nextSlot = i2 % 128;
                int i3 = i2 % 2;
                int j = 0;
                int k = 0;
                while (j < dLen) {
                    int i4 = sequence + 117;
                    nextSlot = i4 % 128;
                    int i5 = i4 % 2;
                    if (kLen == k) {
                        k = 0;
                    }
                    result[j] = (byte) (data[j] ^ key[k]);
                    j++;
                    k++;
                }
                return result;
            }
        }
        return data;
    }

    private static String decode(char seedValue, int off, int len) {
        char[] table = java.util.Arrays.copyOf(AesCipher.table, off + len);
        char[] result = new char[len];
        int idx = 0;
        while ((idx < len ? 89 : 12) == 89) {
            int i = nextSlot + 63;
            sequence = i % 128;
            if ((i % 2 == 0 ? 0 : 1) != 0) {
                char[] arr = table;
                int pos = off + idx;
                char item = arr[pos];
                long val = item ^ (idx * seed);
                long val2 = val ^ seedValue;
                char casted = (char) val2;
                result[idx] = casted;
                idx += 1;
            } else {
                char[] arr = table;
                int pos = off >> idx;
                char item = arr[pos];
                long sub = idx & seed;
                long val = item - sub;
                long val2 = val | seedValue;
                char casted = (char) val2;
                result[idx] = casted;
                idx += 31;
            }
        }
        String dec = new String(result);
        int i = sequence + 115;
        nextSlot = i % 128;
        int i2 = i % 2;
        return dec;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
