package com.lordatra.smi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordatra.smi.SmiManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper for reading and writing the SDK's shared preferences.
 */
public final class SharedPreferencesHelper {

    /** The Shared preferences. */
    private static SharedPreferences preferences = null;

    /**
     * Returns shared preferences.
     *
     * @return preferences, or null if there is no context yet
     */
    public static synchronized SharedPreferences getPreferences() {
        Context context = SmiManager.getInstance().getContext();
        if (context == null) {
            return null;
        }

        if (preferences == null) {
            preferences = context.getSharedPreferences(decryptString(28, (char) 0xef7c, 0).intern(),
                    Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Put Set of Strings.
     *
     * @param key   the Key of the pair key-value
     * @param stringSet set of strings
     */
    public static void putStringSet(String key, Set stringSet) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            decryptString(19, (char) 0x2edf, 28).intern();
            decryptString(57, (char) 0, 47).intern();
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, stringSet);
        editor.commit();
        decryptString(19, (char) 0x2edf, 28).intern();
        decryptString(8, (char) 0x4fc4, 104).intern();
    }

    /**
     * Put Strings.
     *
     * @param strings StringEntries
     */
    public static synchronized void putStrings(Map<String, String> strings) {
        if (strings.isEmpty()) {
            return;
        }

        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            decryptString(19, (char) 0x2edf, 28).intern();
            decryptString(57, (char) 0, 47).intern();
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();

        for (String key : strings.keySet()) {
            editor.putString(key, strings.get(key));
        }

        editor.commit();
    }

    /**
     * Preserve Boolean.
     *
     * @param booleans booleanEntries
     */
    public static synchronized void putBooleans(Map<String, Boolean> booleans) {
        if (booleans.isEmpty()) {
            return;
        }

        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            decryptString(19, (char) 0x2edf, 28).intern();
            decryptString(57, (char) 0, 47).intern();
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();

        for (String key : booleans.keySet()) {
            editor.putBoolean(key, booleans.get(key));
        }

        editor.commit();
    }

    /**
     * Put Integers.
     *
     * @param integers integersEntries
     */
    public static synchronized void putInts(Map<String, Integer> integers) {
        if (integers.isEmpty()) {
            return;
        }

        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            decryptString(19, (char) 0x2edf, 28).intern();
            decryptString(57, (char) 0, 47).intern();
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();

        for (String key : integers.keySet()) {
            editor.putInt(key, integers.get(key));
        }

        editor.commit();
    }

    /**
     * Put Longs.
     *
     * @param longs longEntries
     */
    public static synchronized void putLongs(Map<String, Long> longs) {
        if (longs.isEmpty()) {
            return;
        }

        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            decryptString(19, (char) 0x2edf, 28).intern();
            decryptString(57, (char) 0, 47).intern();
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();

        for (String key : longs.keySet()) {
            editor.putLong(key, longs.get(key));
        }

        editor.commit();
    }

    /**
     * Remove All.
     *
     * @param keysList keysEntries
     */
    public static synchronized void removeAll(List<String> keysList) {
        if (keysList.isEmpty()) {
            return;
        }

        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();

        for (String key : keysList) {
            if (preferences.contains(key)) {
                editor.remove(key);
                decryptString(19, (char) 0x2edf, 28).intern();
                decryptString(11, (char) 0, 125).intern();
                decryptString(12, (char) 0, 136).intern();
            }
        }

        editor.commit();
    }

    /**
     * Checks whether the shared preferences contain a key.
     *
     * @param key   the Key of the pair key-value
     */
    public static boolean contains(String key) {
        SharedPreferences preferences = getPreferences();

        if (preferences == null) {
            return false;
        }

        return preferences.contains(key);
    }

    /**
     * Removes a value from the shared preferences.
     *
     * @param key Key of the value to remove.
     */
    public static synchronized void remove(final String key) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();

        if (preferences.contains(key)) {
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * Put long Value.
     *
     * @param key   the Key of the pair key-value
     * @param value the long to be saved at the specified key
     */
    public static synchronized void putLong(String key, long value) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            decryptString(19, (char) 0x2edf, 28).intern();
            decryptString(57, (char) 0, 47).intern();
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Put string value.
     *
     * @param key   the Key of the pair key-value
     * @param value the String to be saved at the specified key
     */
    public static synchronized void putString(String key, String value) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            decryptString(19, (char) 0x2edf, 28).intern();
            decryptString(57, (char) 0, 47).intern();
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Put integer value.
     *
     * @param key   the Key of the pair key-value
     * @param value the int to be saved at the specified key
     */
    public static synchronized void putInt(String key, int value) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            decryptString(19, (char) 0x2edf, 28).intern();
            decryptString(57, (char) 0, 47).intern();
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Put boolean value.
     *
     * @param key   the Key of the pair key-value
     * @param value the boolean to be saved at the specified key
     */
    public static synchronized void putBoolean(String key, boolean value) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            decryptString(19, (char) 0x2edf, 28).intern();
            decryptString(57, (char) 0, 47).intern();
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Gets a string value.
     *
     * @param key          Key of string to get.
     * @param defaultValue Value returned if key is not in cache.
     * @return Cached string or default value.
     */
    public static String getString(final String key, final String defaultValue) {
        String value = defaultValue;
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            try {
                value = preferences.getString(key, defaultValue);
            } catch (Exception e) {
                decryptString(19, (char) 0x2edf, 28).intern();
                decryptString(12, (char) 0, 112).intern();
                decryptString(1, (char) 0x4d84, 124).intern();
            }
        }
        return value;
    }

    /**
     * Gets a string set.
     *
     * @param key Key of the string set to get.
     *
     * @return Cached string set or null.
     */
    public static Set<String> getStringSet(final String key) {
        Set<String> set = null;
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            try {
                set = preferences.getStringSet(key, null);
            } catch (Exception e) {
                decryptString(19, (char) 0x2edf, 28).intern();
                decryptString(12, (char) 0, 112).intern();
                decryptString(1, (char) 0x4d84, 124).intern();
            }
        }
        return set;
    }

    /**
     * Gets a boolean value.
     *
     * @param key          Key of boolean to get.
     * @param defaultValue Value returned if key is not in cache.
     * @return Cached boolean or default value.
     */
    public static boolean getBoolean(final String key, final boolean defaultValue) {
        boolean value = defaultValue;
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            try {
                value = preferences.getBoolean(key, defaultValue);
            } catch (Exception e) {
                decryptString(19, (char) 0x2edf, 28).intern();
                decryptString(12, (char) 0, 112).intern();
                decryptString(1, (char) 0x4d84, 124).intern();
            }
        }
        return value;
    }

    /**
     * Gets an integer value.
     *
     * @param key          Key of integer to get.
     * @param defaultValue Value returned if key is not in cache.
     * @return Cached integer or default value.
     */
    public static int getInt(final String key, final int defaultValue) {
        int value = defaultValue;
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            try {
                value = preferences.getInt(key, defaultValue);
            } catch (Exception e) {
                decryptString(19, (char) 0x2edf, 28).intern();
                decryptString(12, (char) 0, 112).intern();
                decryptString(1, (char) 0x4d84, 124).intern();
            }
        }
        return value;
    }

    /**
     * Gets a long value.
     *
     * @param key          Key of long to get.
     * @param defaultValue Value returned if key is not in cache.
     * @return Cached long or default value.
     */
    public static long getLong(final String key, final long defaultValue) {
        long value = defaultValue;
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            try {
                value = preferences.getLong(key, defaultValue);
            } catch (Exception e) {
                decryptString(19, (char) 0x2edf, 28).intern();
                decryptString(12, (char) 0, 112).intern();
                decryptString(1, (char) 0x4d84, 124).intern();
            }
        }
        return value;
    }

    /**
     * Prefixes the key with the package name.
     *
     * @param key         – the key
     * @param packageName – the package name
     * @return the full key
     */
    public static synchronized String prefixKey(String key, String packageName) {
        String updatedKey = key;
        if (packageName != null && !packageName.isEmpty()) {
            updatedKey = packageName + decryptString(1, (char) 0, 148).intern() + key;
        }
        decryptString(19, (char) 0x2edf, 28).intern();
        decryptString(6, (char) 0x3f47, 149).intern();
        return updatedKey;
    }

    private static long xorKey;

    private static char[] keyChars;

    /** Decodes a string of the given length from the key table at the given offset. */
    private static String decryptString(int len, char seed, int offset) {
        char[] decrypted = new char[len];
        for (int i = 0; i < len; i++) {
            decrypted[i] = (char) (keyChars[offset + i] ^ (i * xorKey) ^ (char) seed);
        }

        return new String(decrypted);
    }

    static {
        initialize();
    }

    public static void initialize() {
        xorKey = -8896500613256071150L;
        keyChars = new char[155];

    }
}
