/*
 * Keeps the VPN manager's foreground flag, auto reconnect and VPN listeners in step with which
 * activity is visible. Resume records the activity in the static curActivity, cancels any pending
 * delayed tasks and re-enables auto reconnect. Pause, and destroy when auto refresh is on, call
 * scheduleStopCheck, which posts a task that clears the foreground flag and checks the VPN state,
 * plus a task that turns auto reconnect off after 2000 ms. A resume that arrives before those
 * tasks run cancels them, so moving between activities does not stop reconnection.
 */
package com.lordatra.smi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.internal.SmiLogListener;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.internal.VpnStateMonitor;
import com.lordatra.smi.retry.ActivityHelper;
import com.lordatra.smi.retry.SdStatusMessages;
import com.lordatra.smi.ui.VpnPermissionActivity;

import de.blinkt.openvpn.core.VpnStatus;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private Handler backgroundHandler;
    private static Activity curActivity;
    private DelayedStopTask delayedStopTask;
    private Handler mainHandler;
    private Activity lastActivity;
    private DelayedActivityTask pendingActivityTask;
    /**
     * One-shot request, read on the next resume; it is cleared before VpnPermissionActivity is
     * started, so the screen is launched once per request.
     */
    public static boolean permissionPending = false;

    /**
     * Holds the paused activity until it runs or is replaced; running it marks the app as not in
     * the foreground and then checks the VPN state against that activity.
     */
    public final class DelayedActivityTask implements Runnable {
        public DelayedActivityTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            com.lordatra.smi.SmiManager.getInstance().inForeground = false;
            com.lordatra.smi.SmiManager.getInstance().checkVpnState(this.activity);
        }

        private Activity activity;
    }

    /**
     * Posted with a 2000 ms delay, so auto reconnect is only disabled if no resume cancels it
     * first.
     */
    public final class DelayedStopTask implements Runnable {
        public DelayedStopTask() {
        }

        @Override
        public final void run() {
            com.lordatra.smi.SmiManager.getInstance().setAutoReconnect(false);
        }
    }

    /**
     * Both handlers come from the no-argument constructor, so both post to the looper of the
     * thread that builds the tracker.
     */
    public ActivityLifecycleTracker() {
        this.mainHandler = new Handler();
        this.backgroundHandler = new Handler();
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        seedA = ((seedB + 95) % 128);
        boolean autoRefresh;
        if ((seedA % 2) != 0) {
            decodeText(null, 127, null, "").intern();
            decodeText(null, 127, null, "").intern();
            autoRefresh = com.lordatra.smi.SmiManager.getInstance().isAutoRefresh();
        } else {
            decodeText(null, 31, null, "").intern();
            decodeText(null, 55, null, "").intern();
            autoRefresh = com.lordatra.smi.SmiManager.getInstance().isAutoRefresh();
        }
        // Runs only when auto refresh is off and the device still needs permission: a reset result
        // is reported, the activity is tracked and the result is handled, then the method returns.
        // An exception is printed and control falls through.
        if (!autoRefresh && DeviceUtils.isPermissionNeeded()) {
            SmiResult result = DeviceUtils.createResult(DeviceUtils.RESULT_RESET);
            try {
                Log.i(decodeText(null, 127, null, "").intern(), decodeText(null, 127, null, "").intern());
                ActivityHelper.report(result);
                ActivityHelper.trackActivity(activity);
                DeviceUtils.handleResult(activity, result, null);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        seedB = ((seedA + 69) % 128);
        if ((seedB % 2) != 0) {
            int i = 26 / 0;
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        seedA = ((seedB + 55) % 128);
        decodeText(null, 127, null, "").intern();
        decodeText(null, 127, null, "").intern();
        // Set before anything else, so getResumedActivity returns this activity even if a later
        // step fails.
        curActivity = activity;
        // Listeners are only registered here when auto refresh is off; registerVpnListeners offers
        // the same registration for other callers.
        if ((!com.lordatra.smi.SmiManager.getInstance().isAutoRefresh())) {
            seedA = ((seedB + 13) % 128);
            VpnStatus.addStateListener(VpnStateMonitor.getInstance());
            VpnStatus.addLogListener(SmiLogListener.getInstance());
        }
        if (permissionPending) {
            permissionPending = false;
            // NEW_TASK together with CLEAR_TOP brings an existing VpnPermissionActivity to the top
            // instead of stacking a second one.
            Intent intent = new Intent(activity, VpnPermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        // Counterpart of DelayedActivityTask, which sets this flag back to false.
        com.lordatra.smi.SmiManager.getInstance().inForeground = true;
        com.lordatra.smi.SmiManager.getInstance().checkConnection(activity);
        // Example: pause at t=0 posts the state check for t=200 ms and the stop for t=2000 ms. A
        // resume at t=150 removes both, so the foreground flag and auto reconnect stay untouched.
        if (this.delayedStopTask != null) {
            this.mainHandler.removeCallbacks(this.delayedStopTask);
        }
        if (this.pendingActivityTask != null) {
            seedA = ((seedB + 51) % 128);
            this.backgroundHandler.removeCallbacks(this.pendingActivityTask);
        }
        // Restores auto reconnect if a DelayedStopTask already ran while the app was away.
        if (!com.lordatra.smi.SmiManager.getInstance().isAutoReconnect()) {
            com.lordatra.smi.SmiManager.getInstance().setAutoReconnect(true);
        }
        SdStatusMessages.setContext(activity);
        seedB = ((seedA + 17) % 128);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        decodeText(null, 127, null, "").intern();
        decodeText(null, 127, null, "").intern();
        // Cleared on pause so that scheduleStopCheck can tell that no activity is visible.
        curActivity = null;
        // With auto refresh on, the stop check is scheduled from onActivityDestroyed instead.
        if ((!com.lordatra.smi.SmiManager.getInstance().isAutoRefresh())) {
            seedB = ((seedA + 3) % 128);
            scheduleStopCheck(activity);
            seedB = ((seedA + 113) % 128);
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        seedB = ((seedA + 25) % 128);
        if ((seedB % 2) != 0) {
            throw null;
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        seedA = ((seedB + 87) % 128);
    }

    /**
     * Acts only when auto refresh is on; otherwise the earlier pause has already scheduled the
     * stop check.
     */
    @Override
    public final void onActivityDestroyed(Activity activity) {
        seedB = ((seedA + 21) % 128);
        if ((seedB % 2) == 0) {
            decodeText(null, 127, null, "").intern();
            decodeText(null, 127, null, "").intern();
            if (!com.lordatra.smi.SmiManager.getInstance().isAutoRefresh()) {
                return;
            }
        } else {
            decodeText(null, 56, null, "").intern();
            decodeText(null, 39, null, "").intern();
            if (!com.lordatra.smi.SmiManager.getInstance().isAutoRefresh()) {
                return;
            }
        }
        seedB = ((seedA + 107) % 128);
        if ((seedB % 2) != 0) {
            DeviceUtils.isPermissionNeeded();
            throw null;
        }
        // The activity is tracked only while permission is still needed, and the stop check is
        // scheduled either way.
        if (DeviceUtils.isPermissionNeeded()) {
            ActivityHelper.trackActivity(activity);
        }
        scheduleStopCheck(activity);
        seedB = ((seedA + 121) % 128);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        seedA = ((seedB + 113) % 128);
        if ((seedA % 2) == 0) {
            throw null;
        }
    }

    // Schedules the background check of the VPN state and the delayed stop of auto reconnect
    private void scheduleStopCheck(Activity activity) {
        seedA = ((seedB + 89) % 128);
        decodeText(null, 127, null, "").intern();
        decodeText(null, 127, null, "").intern();
        // Any earlier task is removed first, so at most one DelayedActivityTask stays queued.
        if (this.pendingActivityTask != null) {
            this.backgroundHandler.removeCallbacks(this.pendingActivityTask);
        }
        this.pendingActivityTask = new DelayedActivityTask(activity);
        // Auto refresh off picks '\b', which maps to 7, and the check is posted after 200 ms. Auto
        // refresh on picks 'F', which maps to 24, and the check runs at once, but only when no
        // activity is resumed.
        if ((((com.lordatra.smi.SmiManager.getInstance().isAutoRefresh() ? 'F' : '\b') != 'F') ? (char) 7 : 24) == 7) {
            this.backgroundHandler.postDelayed(this.pendingActivityTask, 200);
        } else {
            seedA = ((seedB + 33) % 128);
            if ((seedA % 2) == 0) {
                throw null;
            }
            if ((curActivity == null)) {
                this.backgroundHandler.postDelayed(this.pendingActivityTask, 0);
            }
        }
        // As with the state check, the stop task is replaced and not queued twice; every call
        // restarts the 2000 ms countdown.
        if (this.delayedStopTask != null) {
            this.mainHandler.removeCallbacks(this.delayedStopTask);
        }
        this.delayedStopTask = new DelayedStopTask();
        this.mainHandler.postDelayed(this.delayedStopTask, 2000);
    }

    /**
     * Returns the activity set by the last resume. When none is resumed it falls back to the one
     * given to setLastActivity, which may be null.
     */
    public final Activity getResumedActivity() {
        Activity activity = curActivity;
        if ((activity != null ? (char) 20 : ',') == 20) {
            seedB = ((seedA + 67) % 128);
            if ((seedB % 2) == 0) {
                seedA = ((seedB + 81) % 128);
                return activity;
            }
            throw null;
        }
        return this.lastActivity;
    }

    /**
     * Fallback for getResumedActivity, kept by this instance and not by the static curActivity.
     */
    public final void setLastActivity(Activity activity) {
        seedB = ((seedA + 85) % 128);
        this.lastActivity = activity;
        if ((seedB % 2) != 0) {
            throw null;
        }
    }

    /**
     * Adds the VPN state and log listeners without waiting for an activity to resume.
     */
    public static void registerVpnListeners() {
        seedB = ((seedA + 109) % 128);
        if ((seedB % 2) != 0) {
            VpnStatus.addStateListener(VpnStateMonitor.getInstance());
            VpnStatus.addLogListener(SmiLogListener.getInstance());
            int i = 34 / 0;
        } else {
            VpnStatus.addStateListener(VpnStateMonitor.getInstance());
            VpnStatus.addLogListener(SmiLogListener.getInstance());
        }
    }

    // seedA and seedB only drive the branch conditions
    private static int seedA = 1;
    private static int seedB = 0;

    // Decodes an obfuscated string through the character table
    private static String decodeText(String input, int delivery
            , int[] keys, String account) {
        // Each output character is read in reverse order from the source, shifted by delivery to
        // index charTabel, then lowered by offsetA. useAltCipher reads the bytes of account,
        // reverseDecode reads input, and otherwise keys is used.
        try {
            byte[] accountBytes = null;
            if (account != null) {
                accountBytes = account.getBytes();
                seedB = ((seedA + 49) % 128);
            }
            char[] inputChars = input != null ? input.toCharArray() : null;
            char[] charTabel = ActivityLifecycleTracker.charTabel;
            int offsetA = ActivityLifecycleTracker.offsetA;
            int i = 0;
            if (useAltCipher) {
                seedA = ((seedB + 35) % 128);
                int length = accountBytes.length;
                char[] charOutput = new char[length];
                seedB = ((seedA + 9) % 128);
                for (i = 0; (i < length ? (char) '\f' : '@') != '@'; i++) {
                    charOutput[i] = (char) (charTabel[accountBytes[(length - 1) - i] + delivery] - offsetA);
                }
                return new String(charOutput);
            }
            if (reverseDecode) {
                int length = inputChars.length;
                char[] charOutput = new char[length];
                while (i < length) {
                    charOutput[i] = (char) (charTabel[inputChars[(length - 1) - i] - delivery] - offsetA);
                    i++;
                    seedB = ((seedA + 95) % 128);
                }
                return new String(charOutput);
            }
            int length = keys.length;
            char[] charOutput = new char[length];
            for (; (i < length ? (char) 'A' : '[') == 'A'; i++) {
                charOutput[i] = (char) (charTabel[keys[(length - 1) - i] - delivery] - offsetA);
            }
            return new String(charOutput);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static boolean reverseDecode;
    private static int offsetA;
    private static char[] charTabel;
    private static boolean useAltCipher;

    /**
     * Called from the static initialiser, so these fields are set before any lifecycle callback
     * calls decodeText.
     */
    public static void initStatics() {
        useAltCipher = true;
        charTabel = new char[]{};
        offsetA = 130;
        reverseDecode = true;
    }

    /**
     * The unchecked cast lets any Throwable, checked ones included, leave decodeText unchanged
     * without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        initStatics();
        seedB = ((seedA + 81) % 128);
        if ((seedB % 2) != 0) {
            int i = 99 / 0;
        }
    }
}
