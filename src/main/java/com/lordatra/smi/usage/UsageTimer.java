/*
 * Accumulates usage in seconds into two running totals, two short-session counters and two
 * SessionLog trackers, persisting each change through SharedPreferencesHelper so that the
 * constructor can restore it. The two public record methods convert milliseconds to seconds and
 * route each sample to one of four private add methods or to a counter. Routing depends on the
 * Wi-Fi flag, then on device mode or the auto-reconnect setting, and on the minimum session
 * length. Tracker updates happen only while FlagStore is enabled. Every preference key is built at
 * run time by decode from a static character table filled in the static initializer.
 */
package com.lordatra.smi.usage;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.sync.FlagStore;
import com.lordatra.smi.util.SharedPreferencesHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This class keeps track of the usage when the value (in seconds) will be put in when or where needed.
 */
public final class UsageTimer {

    /**
     * Both trackers are non-null once the constructor finishes, and the delegating getters below
     * rely on that.
     */
    private SessionLog primaryTracker;
    private SessionLog secondaryTracker;

    /**
     * The time methods add only to primaryTotal and the duration methods only to secondaryTotal,
     * whichever tracker they update.
     */
    private volatile long primaryTotal;
    private volatile long secondaryTotal;

    /**
     * Counts samples shorter than the minimum session length; each change is written straight to
     * preferences.
     */
    private volatile int primaryCount = 0;
    private volatile int secondaryCount = 0;

    /**
     * Instantiates a new Usage timer.
     */
    public UsageTimer() {
        // Each value is loaded only if its key exists, so a fresh install leaves totals and counts
        // at zero and passes null strings to SessionLog. A key read here must match the one the
        // add methods write, so the decode arguments for a given value must stay the same
        // everywhere or stored data is no longer found.
        if (0 == primaryTotal) {

            if (SharedPreferencesHelper.contains(decode(32, (char) 0, 0).intern())) {

                primaryTotal = SharedPreferencesHelper.getLong(decode(32, (char) 0, 0).intern(), 0);
            }
        }
        if (0 == secondaryTotal) {

            if (SharedPreferencesHelper.contains(decode(32, (char) 0, 32).intern())) {

                secondaryTotal = SharedPreferencesHelper.getLong(decode(32, (char) 0, 32).intern(), 0);
            }
        }

        if (0 == secondaryCount) {

            if (SharedPreferencesHelper.contains(decode(42, (char) 55619, 64).intern())) {

                secondaryCount = SharedPreferencesHelper.getInt(decode(42, (char) 55619, 64).intern(), 0);
            }
        }
        if (0 == primaryCount) {

            if (SharedPreferencesHelper.contains(decode(43, (char) 61477, 106).intern())) {

                primaryCount = SharedPreferencesHelper.getInt(decode(43, (char) 61477, 106).intern(), 0);
            }
        }

        // Each tracker is rebuilt from three persisted strings (timestamps, durations and hours),
        // and any of them may be null.
        if (null == primaryTracker) {
            String primaryTrackerTimestamps = null;

            if (SharedPreferencesHelper.contains(decode(28, (char) 0, 149).intern())) {
                primaryTrackerTimestamps = SharedPreferencesHelper.getString(decode(28, (char) 0, 149).intern(), null);
            }

            String primaryTrackerDurations = null;

            if (SharedPreferencesHelper.contains(decode(28, (char) 0, 177).intern())) {
                primaryTrackerDurations = SharedPreferencesHelper.getString(decode(28, (char) 0, 177).intern(), null);
            }

            String primaryTrackerHours = null;

            if (SharedPreferencesHelper.contains(decode(25, (char) 0, 205).intern())) {
                primaryTrackerHours = SharedPreferencesHelper.getString(decode(25, (char) 0, 205).intern(), null);
            }

            primaryTracker = new SessionLog(primaryTrackerTimestamps,
                    primaryTrackerDurations, primaryTrackerHours);
        } else {
            decode(20, (char) 65251, 230).intern();
            decode(44, (char) 57217, 250).intern();
        }

        if (null == secondaryTracker) {
            String secondaryTrackerTimestamps = null;

            if (SharedPreferencesHelper.contains(decode(29, (char) 0, 294).intern())) {
                secondaryTrackerTimestamps = SharedPreferencesHelper.getString(decode(29, (char) 0, 294).intern(), null);
            }

            String secondaryTrackerDurations = null;

            if (SharedPreferencesHelper.contains(decode(29, (char) 0, 323).intern())) {
                secondaryTrackerDurations = SharedPreferencesHelper.getString(decode(29, (char) 0, 323).intern(), null);
            }

            String secondaryTrackerHours = null;

            if (SharedPreferencesHelper.contains(decode(26, (char) 38827, 352).intern())) {
                secondaryTrackerHours = SharedPreferencesHelper.getString(decode(26, (char) 38827, 352).intern(), null);
            }

            secondaryTracker = new SessionLog(secondaryTrackerTimestamps,
                    secondaryTrackerDurations, secondaryTrackerHours);
        } else {
            decode(20, (char) 65251, 230).intern();
            decode(48, (char) 35395, 378).intern();
        }
    }

    /**
     * Record primary usage.
     *
     * @param usageInMillis the usage in millis
     */
    public void recordPrimaryUsage(boolean wifi, long usageInMillis) {
        decode(20, (char) 65251, 230).intern();
        decode(22, (char) 0, 482).intern();
        // Zero or negative samples are ignored before any routing.
        if (usageInMillis <= 0) {
            decode(20, (char) 65251, 230).intern();
            decode(37, (char) 6187, 445).intern();
            return;
        }

        if (wifi) {
            // Integer division truncates, so 1999 ms becomes 1 s and anything under 1000 ms
            // becomes 0, which the add methods then skip; the Wi-Fi path never checks the minimum
            // session length.
            int usageInS = (int) (usageInMillis / 1000);
            if (DeviceUtils.isPrimaryMode()) {
                addPrimaryDuration(usageInS);
            } else {
                addSecondaryDuration(usageInS);
            }
        } else {

            // Off Wi-Fi, a sample shorter than the minimum counts as a short session instead of
            // adding time; with a 5 s minimum, for example, 4800 ms gives 4 and is counted. The
            // count changes only while FlagStore is enabled, and the sample is dropped either way.
            if (usageInMillis / 1000 < DeviceUtils.getMinimumSessionSeconds()) {
                if (FlagStore.getInstance().isEnabled()) {
                    // In primary mode the short session raises secondaryCount; otherwise
                    // primaryCount is raised and persisted inline, under the same key the
                    // constructor reads it from.
                    if (DeviceUtils.isPrimaryMode()) {
                        incrementSecondaryCount();
                    } else {
                        primaryCount++;
                        SharedPreferencesHelper.putInt(decode(43, (char) 61477, 106).intern(), primaryCount);
                        decode(20, (char) 65251, 230).intern();
                        decode(36, (char) 40247, 558).intern();
                    }
                }
                return;
            }

            int usageInS = (int) (usageInMillis / 1000);
            if (DeviceUtils.isPrimaryMode()) {
                addPrimaryTime(usageInS);
            } else {
                addSecondaryTime(usageInS);
            }
        }
    }

    /**
     * Record secondary usage.
     *
     * @param usageInMillis the usage in millis
     */
    public void recordSecondaryUsage(boolean wifi, long usageInMillis) {
        decode(20, (char) 65251, 230).intern();
        decode(19, (char) 0, 504).intern();
        if (usageInMillis <= 0) {
            decode(20, (char) 65251, 230).intern();
            decode(37, (char) 6187, 445).intern();
            return;
        }

        // Seconds stay a long for the minimum comparison and are cast to int only when passed on.
        long usage = usageInMillis / 1000;

        // Routing here depends on auto-reconnect rather than device mode: Wi-Fi goes to secondary
        // time or secondary duration, and non-Wi-Fi goes to primary time or primary duration.
        if (wifi) {
            if (SmiManager.getInstance().isAutoReconnect()) {
                addSecondaryTime((int) usage);
            } else {
                addSecondaryDuration((int) usage);
            }
        } else if (SmiManager.getInstance().isAutoReconnect()) {
            // Unlike recordPrimaryUsage, a short session here increments secondaryCount without
            // checking FlagStore.
            if (usage < DeviceUtils.getMinimumSessionSeconds()) {
                incrementSecondaryCount();
            } else {
                addPrimaryTime((int) usage);
            }
        } else {
            addPrimaryDuration((int) usage);
        }
    }

    /**
     * Adds to secondaryTotal, the same total addSecondaryDuration feeds, and persists it; only the
     * tracker update is specific to primaryTracker.
     */
    private void addPrimaryDuration(int usage) {
        if (usage <= 0) {
            return;
        }

        secondaryTotal += usage;

        SharedPreferencesHelper.putLong(decode(32, (char) 0, 32).intern(), secondaryTotal);
        decode(20, (char) 65251, 230).intern();
        decode(27, (char) 0, 594).intern();

        // With FlagStore disabled the total still grows, but the tracker and its stored durations
        // stay as they were.
        if (FlagStore.getInstance().isEnabled()) {

            primaryTracker.recordDuration(usage);

            SharedPreferencesHelper.putString(decode(28, (char) 0, 177).intern(), primaryTracker.getDurations());
            decode(20, (char) 65251, 230).intern();
            decode(27, (char) 9280, 621).intern();

            primaryTracker.getDurations();

        }
    }

    /**
     * Time samples count only when AnalyticsReporter accepts the amount through isWithinDay.
     * Accepted seconds go to primaryTotal and, with FlagStore enabled, to secondaryTracker, whose
     * timestamps and hours strings are both rewritten after recordTime.
     */
    private void addSecondaryTime(int usage) {
        if (usage > 0) {
            if (AnalyticsReporter.getInstance().isWithinDay(usage)) {
                primaryTotal += usage;

                SharedPreferencesHelper.putLong(decode(32, (char) 0, 0).intern(), primaryTotal);
                decode(20, (char) 65251, 230).intern();
                decode(28, (char) 0, 782).intern();

                if (FlagStore.getInstance().isEnabled()) {

                    secondaryTracker.recordTime(usage);

                    SharedPreferencesHelper.putString(decode(29, (char) 0, 294).intern(), secondaryTracker.getTimestamps());
                    SharedPreferencesHelper.putString(decode(26, (char) 38827, 352).intern(), secondaryTracker.getHours());
                    decode(20, (char) 65251, 230).intern();
                    decode(28, (char) 0, 810).intern();

                    secondaryTracker.getTimestamps();
                    decode(20, (char) 65251, 230).intern();
                    decode(25, (char) 3837, 838).intern();

                    secondaryTracker.getHours();

                }
            }
        }
    }

    /**
     * Increments and persists secondaryCount with no FlagStore check, leaving callers to decide
     * whether the flag applies.
     */
    private void incrementSecondaryCount() {
        secondaryCount++;
        SharedPreferencesHelper.putInt(decode(42, (char) 55619, 64).intern(), secondaryCount);
        decode(20, (char) 65251, 230).intern();
        decode(35, (char) 33038, 523).intern();

    }

    /**
     * Same flow as addPrimaryDuration, but records into secondaryTracker and stores its durations
     * under the secondary durations key.
     */
    private void addSecondaryDuration(int usage) {
        if (usage > 0) {
            secondaryTotal += usage;

            SharedPreferencesHelper.putLong(decode(32, (char) 0, 32).intern(), secondaryTotal);
            decode(20, (char) 65251, 230).intern();
            decode(28, (char) 0, 726).intern();

            if (FlagStore.getInstance().isEnabled()) {

                secondaryTracker.recordDuration(usage);

                SharedPreferencesHelper.putString(decode(29, (char) 0, 323).intern(), secondaryTracker.getDurations());
                decode(20, (char) 65251, 230).intern();
                decode(28, (char) 0, 754).intern();

                secondaryTracker.getDurations();
            }
        }
    }

    /**
     * Same acceptance check and total as addSecondaryTime, but records into primaryTracker and
     * persists its timestamps and hours under the primary keys.
     */
    private void addPrimaryTime(int usage) {
        if (usage > 0) {
            if (AnalyticsReporter.getInstance().isWithinDay(usage)) {
                primaryTotal += usage;

                SharedPreferencesHelper.putLong(decode(32, (char) 0, 0).intern(), primaryTotal);
                decode(20, (char) 65251, 230).intern();
                decode(27, (char) 63531, 648).intern();

                if (FlagStore.getInstance().isEnabled()) {

                    primaryTracker.recordTime(usage);

                    SharedPreferencesHelper.putString(decode(28, (char) 0, 149).intern(), primaryTracker.getTimestamps());
                    SharedPreferencesHelper.putString(decode(25, (char) 0, 205).intern(), primaryTracker.getHours());
                    decode(20, (char) 65251, 230).intern();
                    decode(27, (char) 9849, 675).intern();

                    primaryTracker.getTimestamps();
                    decode(20, (char) 65251, 230).intern();
                    decode(24, (char) 0, 702).intern();

                    primaryTracker.getHours();
                }
            }
        }

    }

    /**
     * Reset all trackers.
     */
    public void resetTrackers() {
        // Nothing happens while FlagStore is disabled. The eight keys cover the six tracker
        // strings and both counts, so the two stored totals and the in-memory totals are kept.
        if (FlagStore.getInstance().isEnabled()) {
            ArrayList<String> names = new ArrayList<>();

            names.add(decode(28, (char) 0, 149).intern());
            names.add(decode(28, (char) 0, 177).intern());
            names.add(decode(29, (char) 0, 294).intern());
            names.add(decode(29, (char) 0, 323).intern());
            names.add(decode(25, (char) 0, 205).intern());
            names.add(decode(26, (char) 38827, 352).intern());
            names.add(decode(42, (char) 55619, 64).intern());
            names.add(decode(43, (char) 61477, 106).intern());

            SharedPreferencesHelper.removeAll(names);

            // Fresh empty logs replace the old ones so the getters keep working after the reset.
            primaryTracker = new SessionLog();
            secondaryTracker = new SessionLog();

            primaryCount = 0;
            secondaryCount = 0;
        }
    }

    /**
     * Gets primary total.
     *
     * @return the primary total
     */
    public long getPrimaryTotal() {
        return primaryTotal;
    }

    /**
     * Gets the primary tracker's timestamps.
     *
     * @return the primary tracker's timestamps
     */
    public String getPrimaryTimestamps() {
        return primaryTracker.getTimestamps();
    }
    /**
     * Gets the primary tracker's durations.
     *
     * @return the primary tracker's durations
     */
    public String getPrimaryDurations() {
        return primaryTracker.getDurations();
    }
    /**
     * Gets the secondary tracker's timestamps.
     *
     * @return the secondary tracker's timestamps
     */
    public String getSecondaryTimestamps() {
        return secondaryTracker.getTimestamps();
    }
    /**
     * Gets the secondary tracker's durations.
     *
     * @return the secondary tracker's durations
     */
    public String getSecondaryDurations() {
        return secondaryTracker.getDurations();
    }
    /**
     * Gets primary json.
     *
     * @return the primary json
     */
    public JSONObject getPrimaryJson() {
        return primaryTracker.toJson();
    }
    /**
     * Gets secondary json.
     *
     * @return the secondary json
     */
    public JSONObject getSecondaryJson() {
        return secondaryTracker.toJson();
    }

    /**
     * Gets primary count.
     *
     * @return the primary count
     */
    public int getPrimaryCount() {
        return primaryCount;
    }
    /**
     * Gets secondary count.
     *
     * @return the secondary count
     */
    public int getSecondaryCount() {
        return secondaryCount;
    }

    /**
     * Static decoder state shared by every instance: the character table, the key mixed into each
     * character, and two cursors.
     */
    private static char[] encodedChars;
    private static long decodeKey;
    private static int cursorA;
    private static int cursorB;

    static {
        initDecoder();
    }

    private static void initDecoder() {
        decodeKey = -5456797634383536786L;
        cursorA = 0;
        cursorB = 1;
        try {
            String encoded = "";
            // Fills the 863-character table by reading the ISO-8859-1 bytes of a 1726-character
            // string as big-endian UTF-16, two bytes per char.
            encodedChars = new char[863];
            ByteBuffer.wrap(new String(new char[863 * 2]).getBytes("ISO-8859-1")).asCharBuffer().get(encodedChars, 0, 863);
        } catch (Throwable e) {
            // Any failure, including the checked UnsupportedEncodingException, leaves the static
            // initializer through rethrow, so the class fails to load.
            throw rethrow(e);
        }
    }

    /**
     * Decodes a string from the encoded character table.
     */
    private static String decode(int byteCount, char xorNo, int offset) {
        // Returns byteCount chars read from encodedChars starting at offset; offset plus byteCount
        // must stay within the 863-char table or an ArrayIndexOutOfBoundsException is thrown.
        int cA = cursorA + 113;
        cursorB = cA % 128;
        int mode = cA % 2;

        char[] decodeTemp = new char[byteCount];
        int index = 0;
        // The character comparison reduces to index < byteCount.
        while ((index < byteCount ? 'U' : 46) == 'U') {
            int cursorAName = cursorA + 45;
            cursorB = cursorAName % 128;
            // The branch depends on the parity of cursorA + 45. With cursorA at 0 that is 45,
            // which is odd, so the first branch runs and each char is the table char XORed with
            // index times decodeKey and with xorNo, truncated to 16 bits.
            if ((cursorAName % 2 == 0 ? '$' : 'Q') != '$') {
                decodeTemp[index] = (char) (encodedChars[offset + index] ^ ((long) index * decodeKey) ^ xorNo);
                index++;
            } else {
                decodeTemp[index] = (char) ((encodedChars[offset + index] | (index % decodeKey)) % xorNo);
                index += 62;
            }
        }
        return new String(decodeTemp);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler infer T as an unchecked type at the call site, so
        // checked throwables pass through undeclared. The method never returns normally, and the
        // caller's throw statement only satisfies the compiler's flow rules.
        throw (T) thrown;
    }
}
