/*
 * Periodically uploads an analytics report built by AnalyticsReporter, driven by an AlarmManager
 * alarm that runSendCycle re-arms after every attempt. The constructor restores the next alarm
 * time, the last-send value and whether an unsent payload exists from SharedPreferencesHelper,
 * then arms the alarm. When an upload fails, persistPayload keeps the JSON under a preferences key
 * so that sendStoredPayload can retry it later. Alarm times are on the SystemClock.elapsedRealtime
 * clock, and the interval is getReportIntervalMinutes() converted to milliseconds.
 */
package com.lordatra.smi.usage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.config.PlayerSettings;
import com.lordatra.smi.config.SessionState;
import com.lordatra.smi.http.RequestConfig;
import com.lordatra.smi.http.SmiHttpClient;
import com.lordatra.smi.sync.BootstrapThread;
import com.lordatra.smi.sync.ConnectivityCheck;
import com.lordatra.smi.util.SharedPreferencesHelper;

/**
 * Manages sending of analytics data, triggered by an alarm that is re-armed after each cycle.
 * The interval comes from the session settings, in minutes.
 */
public final class SendScheduler {

    /**
     * Alarm trigger time on the elapsedRealtime clock; it is persisted so the schedule survives a
     * new instance.
     */
    private long nextAlarmTime;
    private long lastSendTime;
    private AlarmManager alarmManager;
    /**
     * True while a failed report is held in preferences; it is set by persistPayload and cleared
     * only by a 200 response in sendStoredPayload.
     */
    private boolean sendPending;

    public SendScheduler() {
        PlayerSettings s = SessionState.getSettings();
        // For example, an interval of 15 minutes gives 900,000 ms, which is used as the fallback
        // alarm when no time has been saved yet.
        long intervalMs = s.getReportIntervalMinutes() * 60 * 1000;
        long defaultAlarm = SystemClock.elapsedRealtime() + intervalMs;
        // This uses the same key under which persistPayload stores the JSON, so a payload left
        // from an earlier run marks a send as pending.
        this.sendPending = SharedPreferencesHelper.contains(decodeString(20, '\0', 33).intern());
        this.nextAlarmTime = SharedPreferencesHelper.getLong(decodeString(18, '\0', 53).intern(), defaultAlarm);
        this.lastSendTime = SharedPreferencesHelper.getLong(decodeString(22, '\0', 71).intern(), System.currentTimeMillis());
        scheduleAlarm();
    }

    private void persistPayload(String json) {
        if (json == null) {
            return;
        }
        // An empty string is not stored, so sendPending never turns true without a payload behind
        // it.
        if ((json.length() > 0 ? 90 : 10) == 10) {
            return;
        }
        SharedPreferencesHelper.putString(decodeString(20, '\0', 33).intern(), json);
        sendPending = true;
        // Once saved, the reporter's live data is cleared so the same events are not built into
        // the next report again.
        AnalyticsReporter.getInstance().clearStoredData();
        resetAlarmTime();
    }

    private void resetAlarmTime() {
        PlayerSettings s = SessionState.getSettings();
        long intervalMs = s.getReportIntervalMinutes() * 60 * 1000;
        long nextAlarm = SystemClock.elapsedRealtime() + intervalMs;
        nextAlarmTime = nextAlarm;
        SharedPreferencesHelper.putLong(decodeString(18, '\0', 53).intern(), nextAlarm);
    }

    private boolean isAlarmDue() {
        // Zero or negative times are never treated as due.
        return nextAlarmTime > 0L && SystemClock.elapsedRealtime() > nextAlarmTime;
    }

    private void scheduleAlarm() {
        long intervalMs = SessionState.getSettings().getReportIntervalMinutes() * 60 * 1000;
        long maxAllowed = SystemClock.elapsedRealtime() + intervalMs;
        // The alarm is pulled in only if it lies more than one extra interval past now plus the
        // interval. With a 600,000 ms interval and now at 1,000,000, a time of 2,300,000 becomes
        // 1,600,000, but 2,100,000 is kept.
        if (nextAlarmTime > maxAllowed && (nextAlarmTime - maxAllowed > intervalMs ? 0 : 1) == 0) {
            nextAlarmTime = maxAllowed;
        }
        Context ctx = SmiManager.getInstance().getContext();
        // The AlarmManager is looked up once and then reused.
        if ((alarmManager == null ? 26 : 20) == 20) {
        } else {
            alarmManager = (AlarmManager) ctx.getSystemService(
                    (18 % 2 != 0 ? decodeString(3, '\0', 1) : decodeString(5, '\0', 0)).intern());
        }
        Intent intent = SmiIntentService.getAnalyticsSendIntent();
        // Using request code 0 and the same intent yields a matching PendingIntent, so cancel
        // removes the previous alarm before set arms the new one.
        PendingIntent pi = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pi);
        // ELAPSED_REALTIME does not wake the device, and a time already in the past fires as soon
        // as possible.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, nextAlarmTime, pi);
    }

    public final long getLastSendTime() {
        return lastSendTime;
    }

    public final void restartSchedule() {
        PlayerSettings s = SessionState.getSettings();
        long intervalMs = s.getReportIntervalMinutes() * 60 * 1000;
        nextAlarmTime = SystemClock.elapsedRealtime() + intervalMs;
        SharedPreferencesHelper.putLong(decodeString(18, '\0', 53).intern(), nextAlarmTime);
        scheduleAlarm();
    }

    public final synchronized boolean getSendPending() {
        return sendPending;
    }

    /**
     * This retries the payload saved by persistPayload. It returns quietly when nothing or an
     * empty string is stored, and any non-200 status leaves both the payload and sendPending in
     * place.
     */
    public final synchronized void sendStoredPayload() {
        String stored = SharedPreferencesHelper.getString(decodeString(20, '\0', 33).intern(), null);
        if ((stored != null ? 0 : 1) == 0) {
            if ((!stored.isEmpty() ? 28 : 57) == 57) {
                return;
            }
        } else {
            return;
        }

        String deviceId = DeviceUtils.getUploadUrl();
        if (deviceId.isEmpty()) {
            AnalyticsReporter.getInstance().clearStoredData();
            // rethrowUnchecked never returns, and the throw keyword only satisfies the compiler.
            throw rethrowUnchecked(new Exception(decodeString(36, '\0', 186).intern()));
        }

        ConnectivityCheck check = BootstrapThread.config;
        boolean roaming = false;
        // The flag passed to postJson is false unless BootstrapThread.config is set.
        if ((check != null ? 82 : 21) == 82) {
            roaming = check.isOnline();
        }
        SmiHttpClient.postJson(SmiManager.getInstance().getContext(),
                deviceId, stored, roaming, RequestConfig.DEFAULT);

        if (SmiHttpClient.getLastStatusCode() == 200) {
            SharedPreferencesHelper.remove(decodeString(20, '\0', 33).intern());
            sendPending = false;
        }
    }

    /**
     * This is a no-op until the alarm is due, and that early return also skips re-arming. From
     * then on, finally always re-arms the alarm, even after an exception.
     */
    public final synchronized void runSendCycle() {
        if ((isAlarmDue() ? 12 : 73) == 73) {
            return;
        }

        String json = null;
        try {
            String deviceId = DeviceUtils.getUploadUrl();
            if ((deviceId.isEmpty() ? 102 : 106) == 102) {
                AnalyticsReporter.getInstance().clearStoredData();
                resetAlarmTime();
                // The catch then calls persistPayload(null), which stores nothing.
                throw new Exception(decodeString(36, '\0', 186).intern());
            }

            ConnectivityCheck check = BootstrapThread.config;
            boolean roaming = false;
            if ((check != null ? 82 : 21) == 82) {
                roaming = check.isOnline();
            }

            json = AnalyticsReporter.getInstance().buildReportJson();
            if (json == null) {
                throw new Exception(decodeString(42, '\u162a', 241).intern());
            }
            if ((json.isEmpty() ? 70 : 34) == 34) {
                SmiHttpClient.postJson(SmiManager.getInstance().getContext(), deviceId, json, roaming, RequestConfig.DEFAULT);
                // A 200 response discards the sent data, while any other status saves the JSON for
                // sendStoredPayload. Both paths push the alarm one interval ahead.
                if ((SmiHttpClient.getLastStatusCode() == 200 ? 14 : 25) != 25) {
                    AnalyticsReporter.getInstance().clearStoredData();
                    resetAlarmTime();
                } else {
                    persistPayload(json);
                }
                long sessionStart = SessionState.getInstance().getStartTime();
                long elapsed = System.currentTimeMillis() - sessionStart;
                // This records milliseconds since the session start, whatever the response status
                // was.
                lastSendTime = elapsed;
                SharedPreferencesHelper.putLong(decodeString(22, '\0', 71).intern(), elapsed);
            } else {
                persistPayload(json);
            }
        } catch (Exception ex) {
            // If postJson throws after the JSON was built, the report is kept; json is still null
            // when the failure came before it was built.
            persistPayload(json);
        } finally {
            scheduleAlarm();
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Because the cast to T is erased, the checked exception escapes without a throws clause.
        throw (T) thrown;
    }

    // -- Obfuscated string decoder (do not modify) --
    private static int flowCounter = 1;
    private static long decodeKey = 7746651024911052924L;
    private static char[] encodedTable = new char[283];
    private static int flowStep = 0;

    /**
     * This builds a len-character string from encodedTable starting at offset, mixing each entry
     * with decodeKey, the index and xorKey, and it updates the static flow fields on each call.
     */
    private static String decodeString(int len, char xorKey, int offset) {
        int counter = flowStep + 75;
        flowCounter = counter % 128;
        boolean even = counter % 2 == 0;
        char[] buf;
        int idx = 0;
        if ((even ? 0 : 1) != 0) {
            buf = new char[len];
        } else {
            buf = new char[len];
            idx = 1;
        }
        while (idx < len) {
            int c2 = flowCounter + 43;
            flowStep = c2 % 128;
            if ((c2 % 2 == 0 ? 53 : 48) != 53) {
                buf[idx] = (char) ((encodedTable[offset << idx] ^ (idx | decodeKey)) * xorKey);
                idx += 93;
            } else {
                buf[idx] = (char) (encodedTable[offset + idx] ^ idx * decodeKey ^ xorKey);
                idx++;
            }
        }
        return new String(buf);
    }
}
