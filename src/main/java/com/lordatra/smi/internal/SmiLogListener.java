/*
 * Watches VPN log lines and reacts to three kinds of message, chosen by matching each line against
 * encoded marker strings held in one char table. Static flags shared with background threads
 * (connecting, pendingLogMatch, threadRunning, busy) keep work from overlapping: a first marker
 * sets up a package check, a later second marker can start StopVpnTask, and a third marker runs
 * resolveSdState on its own thread. resolveSdState turns a failed host status into an SmiResult
 * and a category code, then alerts the user and stops the VPN through SmiManager.
 */
package com.lordatra.smi.internal;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cipher.util.KeyScheduler;
import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.config.SdCategory;
import com.lordatra.smi.net.HostInfo;
import com.lordatra.smi.retry.ActivityHelper;

import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.VpnStatus;

import java.nio.ByteBuffer;

/**
 * Listens vpn events and workflow of freezone and smi lib
 */
public final class SmiLogListener implements VpnStatus.LogListener {

    /**
     * Each decoded char XORs in index times this value, cut to its low 16 bits by the char cast.
     */
    private static long stringKey;
    private static char[] stringData;
    private static SmiLogListener instance;
    private static boolean threadRunning;
    /**
     * Set by the first marker and cleared by the second marker or a failed package check, so a
     * stop task only starts when the second marker follows the first.
     */
    private static boolean pendingLogMatch;
    /**
     * True only while the package check runs; it stays true after a failed check until reset()
     * clears it.
     */
    private static boolean connecting = false;
    /**
     * Set before resolveSdState is started and cleared in its finally block, so only one status
     * resolution runs at a time.
     */
    private static boolean busy = false;
    /**
     * Holds -1 until resolveSdState gets past the connected/authorized check, then holds the
     * category code, or 0 for statuses outside the eight limit cases.
     */
    public static int lastState = -1;

    static {
        loadStrings();
    }

    private SmiLogListener() {

    }

    /**
     * True while a package check is pending or after a stop task was launched; neither flag clears
     * itself.
     */
    public static boolean isReady() {
        return (connecting || threadRunning);
    }

    // Strings are stored encoded in one char table and decoded on demand.
    private static String decode(int length, char key, int offset) {
        char[] out = new char[length];
        for (int index = 0; index < length; index++) {
            // At index 0 the position term is zero, so the first char is just table[offset] XOR
            // key; later chars also mix in index * stringKey.
            out[index] = (char) (stringData[offset + index] ^ index * stringKey ^ key);
        }
        return new String(out);
    }

    public static void loadStrings() {
        try {
            stringKey = 3006438117273923077L;
            char[] data = new char[514];
            // Each two ISO-8859-1 bytes form one big-endian char, so 1028 bytes fill exactly 514
            // chars.
            ByteBuffer.wrap(new String(new char[514 * 2])
                    .getBytes("ISO-8859-1")).asCharBuffer().get(data, 0, 514);
            stringData = data;
        } catch (Throwable thrown) {
            // Rethrows unchecked; as this runs from the static initializer, a failure surfaces as
            // ExceptionInInitializerError on first use of the class.
            throw sneakyThrow(thrown);
        }
    }

    public static SmiLogListener getInstance() {
        if (instance == null) {
            instance = new SmiLogListener();
        }
        return instance;
    }

    /**
     * Clears only these two flags; busy and pendingLogMatch keep their values.
     */
    public static void reset() {
        connecting = false;
        threadRunning = false;
    }

    public static void resolveSdState() {
        try {
            String libTag = decode(19, '\0', 0).intern();
            decode(27, '\u8f84', 353).intern();
            // The finally block still clears busy on this early return and on the one below.
            if (DeviceUtils.isSdCheckSkipped()) {
                return;
            }
            HostInfo.Status hostState = HostInfo.getStatus();

            Log.i(libTag, decode(23, '\u7ddb', 380).intern() + hostState);
            if (hostState == HostInfo.Status.CONNECTED || hostState == HostInfo.Status.AUTHORIZED) {
                decode(20, '\u96d7', 494).intern();
                return;
            }
            decode(31, '\0', 403).intern();
            SmiResult result = new SmiResult();
            result.setSdState(SdState.SD_NOT_AVAILABLE);
            SdReason sdReason = null;

            // Promotion limits and user limits each map to their own reason; every other status,
            // including any not listed, counts as a gateway connection failure.
            switch (hostState) {
                case PROMOTION_DAILY_LIMIT:
                case PROMOTION_WEEKLY_LIMIT:
                case PROMOTION_MONTHLY_LIMIT:
                case PROMOTION_TOTAL_LIMIT:
                    sdReason = SdReason.SD_NOT_AVAILABLE_PROMOTION_LIMIT_EXCEEDED;
                    break;
                case USER_DAILY_LIMIT:
                case USER_WEEKLY_LIMIT:
                case USER_MONTHLY_LIMIT:
                case USER_TOTAL_LIMIT:
                    sdReason = SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED;
                    break;
                default :
                    sdReason = SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE;
            }
            result.setSdReason(sdReason);
            ActivityHelper.report(result);
            SmiManager.getInstance().setResult(result);
            SmiManager.getInstance().stopVpn(true);

            int status = 0;
            Context context = SmiManager.getInstance().getContext();

            // Each limit status gets its own category code; for example USER_WEEKLY_LIMIT gives
            // SdCategory.USER_WEEKLY.getCode(), while any other status leaves status at 0.
            switch (hostState) {
                case PROMOTION_TOTAL_LIMIT:
                    status = SdCategory.PROMOTION_TOTAL.getCode();
                    break;
                case USER_DAILY_LIMIT:
                    status = SdCategory.USER_DAILY.getCode();
                    break;
                case PROMOTION_DAILY_LIMIT:
                    status = SdCategory.PROMOTION_DAILY.getCode();
                    break;
                case USER_WEEKLY_LIMIT:
                    status = SdCategory.USER_WEEKLY.getCode();
                    break;
                case USER_MONTHLY_LIMIT:
                    status = SdCategory.USER_MONTHLY.getCode();
                    break;
                case PROMOTION_WEEKLY_LIMIT:
                    status = SdCategory.PROMOTION_WEEKLY.getCode();
                    break;
                case USER_TOTAL_LIMIT:
                    status = SdCategory.USER_TOTAL.getCode();
                    break;
                case PROMOTION_MONTHLY_LIMIT:
                    status = SdCategory.PROMOTION_MONTHLY.getCode();
                    break;
                default:
                    break;
            }
            lastState = status;
            Log.i(libTag, decode(14, '\0', 434).intern() + status);
            if (SmiManager.getInstance().getVpnType() == VpnType.IN_APP) {

                // The resumed activity is read before the alerts, so it may be null when no
                // activity is in the foreground.
                Activity act = SmiManager.getInstance().getLifecycleCallbacks().getResumedActivity();
                SmiManager.getInstance().saveStatusCode(status);
                if (context != null && !FreeZoneEngine.getInstance().isWebApp()) {
                    decode(26, '\0', 468).intern();
                    ActivityHelper.AlertType alertType = ActivityHelper.AlertType.DIALOG;

                    ActivityHelper.showAlert(context, alertType, status);

                }
                // An existing alert on the resumed activity is dismissed first, then shown again
                // in the display mode chosen from the messaging type.
                if (act != null) {
                    ActivityHelper.dismissAlert(act);
                    ActivityHelper.showAlert(act, VpnStateMonitor.toDisplayMode(SmiManager.getInstance().getMessagingType()), status);
                }

            } else if (context != null) {
                decode(20, '\0', 448).intern();
                ActivityHelper.dismissAlert(context);
                ActivityHelper.showAlert(context, ActivityHelper.AlertType.NOTIFICATION, status);
                SmiManager.getInstance().saveStatusCode(status);
            }

            // Runs after the alerts in every branch, using the reason picked in the first switch.
            SmiManager.getInstance().stopWithReason(result.getSdReason());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            busy = false;
        }
       
    }

    @Override
    public final void newLog(LogItem logItem) {
        decode(19, '\0', 0).intern();
        // Log lines arriving while no activity is resumed are dropped, since the text is resolved
        // through that activity.
        Activity activity = SmiManager.getInstance().getLifecycleCallbacks().getResumedActivity();

        if (activity != null) {
            String msg = logItem.getString(activity);

            // The three markers are tested in this order and each line takes at most one branch.
            if (msg.contains(decode(3, '\0', 19).intern())) {
                pendingLogMatch = true;
                if (!connecting) {
                    connecting = true;

                    SmiManager.getInstance().logWarning(decode(12, '\u960e', 22).intern());
                    decode(18, '\0', 34).intern();

                    if (!DeviceUtils.isValidPackage(com.lordatra.smi.SmiManager.getInstance().getPackageName())) {
                        decode(27, '\u407e', 52).intern();
                        SmiManager.getInstance().logWarning(decode(22, '\0', 79).intern());
                        SmiManager.getInstance().stopVpn(true);
                        pendingLogMatch = false;
                    } else {
                        decode(37, '\u9561', 101).intern();
                        connecting = false;
                    }
                }
            } else if (msg.contains(decode(27, '\0', 138).intern())) {
                decode(29, '\0', 165).intern();

                if (pendingLogMatch) {
                    decode(30, '\0', 194).intern();

                    // threadRunning is never cleared here or in StopVpnTask, so only one stop task
                    // starts until reset() is called.
                    if (!threadRunning && !busy) {
                        threadRunning = true;
                        new Thread(new StopVpnTask()).start();
                    }
                }
                // Cleared even when no task starts, so the next second marker needs a fresh first
                // marker.
                pendingLogMatch = false;
            } else if (msg.contains(decode(30, '\udb07', 224).intern())) {
                decode(30, '\0', 254).intern();

                // Skipped while a resolution runs or a stop task was launched, so these never
                // overlap.
                if (!busy && !threadRunning) {
                    if (DeviceUtils.isValidPackage(com.lordatra.smi.SmiManager.getInstance().getPackageName())) {
                        decode(38, '\0', 315).intern();
                        // Set before the thread starts so a repeat marker arriving meanwhile is
                        // ignored.
                        busy = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                resolveSdState();
                            }
                        }).start();
                    } else {
                        decode(31, '\0', 284).intern();
                        SmiManager.getInstance().logWarning(decode(22, '\0', 79).intern());
                        SmiManager.getInstance().stopVpn(true);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class StopVpnTask implements Runnable {
        private static long cipherKey = 8360380495544842581L;
        private static int cipherSalt;
        private static char cipherMask;

        /**
         * Seed is copied to four chars and key to three, padding with zeros or cutting; both must
         * be non-null or Arrays.copyOf throws. The mask is XORed into the first state char and
         * shift added to the last key char before any output.
         */
        private static String decode(int shift, String seedText, String keyText, char seedMask, String dataText) {
            char[] data = dataText != null ? dataText.toCharArray() : null;
            int index = 0;
            char[] keyChars = keyText != null ? keyText.toCharArray() : null;
            char[] seed = seedText != null ? seedText.toCharArray() : null;
            char[] state = java.util.Arrays.copyOf(seed, 4);
            char[] key = java.util.Arrays.copyOf(keyChars, 3);
            state[0] = (char) (seedMask ^ state[0]);
            key[2] += (char) shift;
            int length = data.length;
            char[] out = new char[length];
            while (index < length) {
                // The state is advanced before each char, so output at index i uses state after
                // i+1 steps.
                KeyScheduler.advance(state, key, index);
                out[index] = (char) (data[index] ^ state[(index + 3) % 4] ^ cipherKey ^ cipherSalt ^ cipherMask);
                index++;
            }
            return new String(out);
        }

        @Override
        public final void run() {
            SmiManager.getInstance().logWarning(decode(0, "", "", '\ueabf',
                    "")
                    .intern());
            // Stops the VPN but leaves threadRunning set, which blocks further stop tasks and
            // status resolution until reset().
            SmiManager.getInstance().stopVpn(true);
        }
    }

}
