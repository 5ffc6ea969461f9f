/*
 * Measures real time between successive recording calls on one static clock and routes each
 * interval to a UsageTimer or an ExpiryTimer. Because the clock fields are static, every instance
 * shares them, so an interval spans the previous call on any instance. recordSession picks its
 * destination from DeviceUtils.isEnabled, treating any exception as disabled. getTotalMinutes
 * combines the sink's primary total with the timer's seconds.
 */
package com.lordatra.smi.usage;

import android.os.SystemClock;

import com.lordatra.smi.config.DeviceUtils;

public final class UsageCounters {
    private static char[] charTable;
    private static int xorKey;
    private static boolean initialized;
    /**
     * Zero marks a clock that has not started yet; both values come from
     * SystemClock.elapsedRealtime, in milliseconds.
     */
    private static volatile long lastElapsed;
    private static volatile long currentElapsed;
    private UsageTimer sink;
    private ExpiryTimer timer;
    private static boolean useCharTable;

    static {
        // initialize sets the decode flags first; the clock is then reset to zero, so the first
        // timing call only starts it.
        initialize();
        lastElapsed = 0;
        currentElapsed = 0;
    }

    public UsageCounters() {
        // Each instance gets its own sink and timer, while the interval clock stays shared.
        if (sink == null) {
            sink = new UsageTimer();
        }
        if (timer == null) {
            timer = new ExpiryTimer();
        }
    }

    // Returns the time since the previous call; the first call only starts the clock and returns 0.
    private static long elapsedSinceLast() {
        long elapsedRealtime = 0;
        if (0 == lastElapsed) {
            lastElapsed = SystemClock.elapsedRealtime();
        } else {
            currentElapsed = SystemClock.elapsedRealtime();
            // For example, lastElapsed 5000 and a current reading of 8000 give 3000, and 8000
            // becomes the next baseline.
            elapsedRealtime = currentElapsed - lastElapsed;
            lastElapsed = currentElapsed;
        }
        decodeString(null, 127, null, "").intern();
        decodeString(null, 127, null, "").intern();
        return elapsedRealtime;
    }

    public final void recordElapsed() {
        long elapsed = elapsedSinceLast();
        // The interval always goes to the timer here, unlike recordSession.
        timer.updateExpiry(elapsed);
    }

    public final void recordPeriod(boolean active) {
        long elapsed = elapsedSinceLast();
        sink.recordSecondaryUsage(active, elapsed);
    }

    public final void recordSession(boolean active) {
        long elapsed = elapsedSinceLast();
        boolean enabled;
        try {
            enabled = DeviceUtils.isEnabled();
        } catch (Exception e) {
            decodeString(null, 127, null, "").intern();
            decodeString(null, 127, null, "").intern();
            // A failed check counts as disabled, so the interval falls through to the sink.
            enabled = false;
        }
        // Enabled sends the interval to the timer's expiry; otherwise the sink records it as
        // primary usage.
        if (enabled) {
            timer.setExpiry(active, elapsed);
        } else {
            sink.recordPrimaryUsage(active, elapsed);
        }
    }

    // Decodes an obfuscated string from its byte, char or int form.
    private static String decodeString(String caseValue, int key, int[] seed, String iv) {
        try {
            int counter = 0;
            byte[] byteArray = iv != null ? iv.getBytes() : null;
            char[] charArray = caseValue != null ? caseValue.toCharArray() : null;
            char[] substitution = charTable;
            int offset = xorKey;
            if (initialized) {
                int length = byteArray.length;
                char[] keys = new char[length];
                for (; counter < length; counter++) {
                    // Characters are read from last to first, so the output comes back reversed,
                    // each shifted by key and then by offset.
                    keys[counter] = (char) (substitution[byteArray[length - 1 - counter] + key] - offset);
                }
                return new String(keys);
            }
            if (useCharTable) {
                int length = charArray.length;
                char[] keys = new char[length];
                while (counter < length) {
                    keys[counter] = (char) (substitution[charArray[length - 1 - counter] - key] - offset);
                    counter++;
                }
                return new String(keys);
            }
            int length = seed.length;
            char[] byteArrays = new char[length];
            for (; counter < length; counter++) {
                byteArrays[counter] = (char) (substitution[seed[length - 1 - counter] - key] - offset);
            }
            return new String(byteArrays);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void initialize() {
        // With initialized true, decodeString takes the iv-bytes branch and never reaches the
        // later two.
        initialized = true;
        charTable = new char[]{};
        xorKey = 200;
        useCharTable = true;
    }

    public final long getTotalMinutes() {
        long minutes = sink.getPrimaryTotal();
        minutes += timer.getTotalSeconds();
        // Integer division truncates: a combined 150 gives 2; zero or negative sums are returned
        // undivided.
        if (minutes > 0) {
            minutes /= 60L;
        }
        return minutes;
    }

    public final UsageTimer getSink() {
        return sink;
    }

    public final ExpiryTimer getTimer() {
        return timer;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
