package com.lordatra.smi.usage;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.sync.FlagStore;
import com.lordatra.smi.util.SharedPreferencesHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Tracks accumulated usage time and expiry resets, persisted in shared
 * preferences.
 */
public final class ExpiryTimer {
    // total time in seconds across all expiry periods
    private volatile long totalSeconds;
    // total time in session
    private volatile long sessionSeconds;
    private volatile int resetCount = 0;
    private SessionLog store;

    private static long xorKey = 6596567493876297679L;

    private static char[] keyChars = new char[430];

    public ExpiryTimer() {
        if (0 == totalSeconds && SharedPreferencesHelper.contains(decryptString(30, '\ud92a', 0).intern())) {
            totalSeconds = SharedPreferencesHelper.getLong(decryptString(30, '\ud92a', 0).intern(), 0);
        }
        if (0 == sessionSeconds && SharedPreferencesHelper.contains(decryptString(30, '\u8f62', 30).intern())) {
            sessionSeconds = SharedPreferencesHelper.getLong(decryptString(30, '\u8f62', 30).intern(), 0);
        }
        if (0 == resetCount && SharedPreferencesHelper.contains(decryptString(28, '\u0000', 60).intern())) {
            resetCount = SharedPreferencesHelper.getInt(decryptString(28, '\u0000', 60).intern(), 0);
        }
        if (store == null) {
            String t = null;
            String d = null;
            String h = null;
            if (SharedPreferencesHelper.contains(decryptString(26, '\u0000', 88).intern())) {
                t = SharedPreferencesHelper.getString(decryptString(26, '\u0000', 88).intern(), null);
            }
            if (SharedPreferencesHelper.contains(decryptString(26, '\u3818', 114).intern())) {
                d = SharedPreferencesHelper.getString(decryptString(26, '\u3818', 114).intern(), null);
            }
            if (SharedPreferencesHelper.contains(decryptString(27, '\u0000', 140).intern())) {
                h = SharedPreferencesHelper.getString(decryptString(27, '\u0000', 140).intern(), null);
            }
            store = new SessionLog(t, d, h);
            return;
        }
        decryptString(20, '\u7694', 167).intern();
        decryptString(37, '\u0000', 187).intern();
    }

    private void addElapsed(int value) {
        if (value > 0) {
            // fail if it's out of range
            AnalyticsReporter.getInstance();
            if (!AnalyticsReporter.isWithinDay(value)) {
                return;
            }
            totalSeconds += value;
            SharedPreferencesHelper.putLong(decryptString(30, '\ud92a', 0).intern(), totalSeconds);
            decryptString(20, '\u7694', 167).intern();
            decryptString(22, '\u4e25', 224).intern();
            if (FlagStore.getInstance().isEnabled()) {
                store.recordTime(value);
                SharedPreferencesHelper.putString(decryptString(26, '\u0000', 88).intern(), store.getTimestamps());
                SharedPreferencesHelper.putString(decryptString(27, '\u0000', 140).intern(), store.getHours());
                decryptString(20, '\u7694', 167).intern();
                decryptString(22, '\ucf1d', 246).intern();
                store.getTimestamps();
                decryptString(20, '\u7694', 167).intern();
                decryptString(19, '\u3693', 268).intern();
                store.getHours();
            }
        }
    }

    private void incrementResetCount() {
        resetCount++;
        SharedPreferencesHelper.putInt(decryptString(28, '\u0000', 60).intern(), resetCount);
        decryptString(20, '\u7694', 167).intern();
        decryptString(29, '\u0000', 331).intern();
    }

    private void addSeconds(int value) {
        if (value > 0) {
            sessionSeconds = sessionSeconds + value;
            SharedPreferencesHelper.putLong(decryptString(30, '\u8f62', 30).intern(), sessionSeconds);
            decryptString(20, '\u7694', 167).intern();
            decryptString(22, '\u0000', 287).intern();
            if (FlagStore.getInstance().isEnabled()) {
                store.recordDuration(value);
                SharedPreferencesHelper.putString(decryptString(26, '\u3818', 114).intern(), store.getDurations());
                decryptString(20, '\u7694', 167).intern();
                decryptString(22, '\uef8d', 309).intern();
                store.getDurations();
            }
        }
    }

    public final void setExpiry(boolean newSession, long duration) {
        decryptString(20, '\u7694', 167).intern();
        decryptString(21, '\ub46d', 409).intern();

        if (duration > 0) {
            long seconds = duration / 1000;

            if (newSession) {
                addSeconds((int) seconds);

            } else {
                if (seconds < DeviceUtils.getThresholdSeconds()) {
                    incrementResetCount();
                } else {
                    addElapsed((int) seconds);
                }
            }
            return;
        }
        decryptString(20, '\u7694', 167).intern();
        decryptString(30, '\ub265', 379).intern();
    }

    /**
     * Update expiry and check if we should reset timer
     *
     * @param newDuration - new time to update the expiry time
     */
    public final void updateExpiry(long newDuration) {
        decryptString(20, '\u7694', 167).intern();
        decryptString(19, '\u7b26', 360).intern();
        if (newDuration > 0) {
            long seconds = 0;

            seconds = newDuration / 1000;
            if (!SmiManager.getInstance().isAutoReconnect()) {
                addSeconds((int) seconds);
                return;
            }

            if (seconds >= DeviceUtils.getThresholdSeconds()) {
                addElapsed((int) seconds);
            } else {
                incrementResetCount();
            }
            return;
        }
        decryptString(20, '\u7694', 167).intern();
        decryptString(30, '\ub265', 379).intern();
    }

    public final void reset() {
        if (FlagStore.getInstance().isEnabled()) {
            ArrayList<String> blacklist = new ArrayList<>();
            blacklist.add(decryptString(26, '\u0000', 88).intern());
            blacklist.add(decryptString(26, '\u3818', 114).intern());
            blacklist.add(decryptString(27, '\u0000', 140).intern());
            blacklist.add(decryptString(30, '\ud92a', 0).intern());
            blacklist.add(decryptString(30, '\u8f62', 30).intern());
            blacklist.add(decryptString(28, '\u0000', 60).intern());
            SharedPreferencesHelper.removeAll(blacklist);
            store = new SessionLog();
            totalSeconds = sessionSeconds = 0;
            resetCount = 0;
        }
    }

    public final String getUid() {
        return store.getTimestamps();
    }

    public final String getToken() {
        return store.getDurations();
    }

    public final int getResetCount() {
        return resetCount;
    }

    public final long getTotalSeconds() {
        return totalSeconds;
    }

    public final JSONObject getJsonData() {
        return store.toJson();
    }

    private static String decryptString(int N, char key, int offset) {
        char cv[] = new char[N];
        for (int i = 0; i < N; i++) {

            cv[i] = (char) (keyChars[offset + i] ^ (xorKey * i) ^ key);
        }
        return new String(cv);

    }


}
