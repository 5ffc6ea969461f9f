/*
 * Turns an intent's extras into ErrorLogger records and places each one in one of two bounded
 * shared queues in DeviceUtils, then schedules upload work on DeviceUtils.executor. Records sent
 * now go to uploadQueue and start a one-shot RetryUploadTask after the configured retry minutes.
 * Postponed records go to deferredQueue and start a fixed-delay PendingUploadTask. The static
 * handles periodicTask and delayedTask stop duplicate scheduling, and cancelPeriodic clears
 * periodicTask so schedulePeriodic can create a new one.
 */
package com.lordatra.smi.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.config.SessionState;
import com.lordatra.smi.store.ErrorLogger;
import com.lordatra.smi.store.PendingUploadTask;
import com.lordatra.smi.store.RetryUploadTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ScheduledTasks {
    private static long decodeKey;

    private static char[] decodeTable;

    private static int stateCounter = 1;

    /**
     * While this handle is non-null, schedulePeriodic adds no second periodic job.
     */
    private static ScheduledFuture periodicTask;
    /**
     * This handle is replaced only after the previous one-shot retry is cancelled or done.
     */
    private static ScheduledFuture delayedTask;

    private static int stateIndex;

    static {
        initKeys();
        decode(5, '\u41cd', 359).intern();
        periodicTask = null;
        delayedTask = null;
        int step = stateCounter + 117;
        stateIndex = step % 128;
    }

    public static String formatTimestamp() {
        // A new SimpleDateFormat is built on each call because that class is not thread safe and
        // cannot be shared. The zone is set explicitly, and one character of the output is then
        // replaced by another.
        DateFormat dateFormat = new SimpleDateFormat(decode(19, '\ufeb5', 335).intern());
        dateFormat.setTimeZone(TimeZone.getTimeZone(decode(3, '\uba3e', 354).intern()));
        String dateStr = dateFormat.format(new Date()).replace(decode(1, '\ueb81', 357).intern(), decode(1, '\0', 358).intern());
        int step = stateIndex + 81;
        stateCounter = step % 128;
        return dateStr;
    }

    public static void handleIntent(Intent intent, Context context) {
        // The intent must carry extras, since the bundle is used without a null check.
        Bundle bundle = intent.getExtras();
        String errorsCount = bundle.getString(decode(9, '\uea83', 0).intern());
        HashMap sccTags = (HashMap) (bundle.containsKey(decode(12, '\u9d63', 9).intern()) ? bundle.get(decode(12, '\u9d63', 9).intern()) : null);
        // When a key is absent, the defaults are null tags, an empty response, upload true and
        // postpone false.
        String sccResponse = bundle.containsKey(decode(5, '\0', 21).intern()) ? bundle.getString(decode(5, '\0', 21).intern()) : "";
        if (bundle.containsKey(decode(11, '\u1a66', 26).intern())) {
            bundle.getString(decode(11, '\u1a66', 26).intern());
        }
        boolean upload = bundle.containsKey(decode(4, '\ue41d', 37).intern()) ? bundle.getBoolean(decode(4, '\ue41d', 37).intern()) : true;
        boolean postpone = bundle.containsKey(decode(3, '\u12fe', 41).intern()) ? bundle.getBoolean(decode(3, '\u12fe', 41).intern()) : false;

        decode(16, '\u02a8', 44).intern();
        decode(14, '\ufaee', 60).intern();
        decode(7, '\u8c94', 74).intern();
        decode(13, '\u4c3e', 81).intern();
        decode(15, '\u72d7', 94).intern();
        decode(8, '\ufd34', 109).intern();

        final ErrorLogger errors = new ErrorLogger(formatTimestamp(), errorsCount, sccTags, sccResponse, upload);
        if (!postpone) {
            // The size check, the poll and the offer happen under one lock, so the queue never
            // grows past 1000. When it is full at 1000, the oldest record is removed and the new
            // one is added, leaving 1000.
            synchronized (DeviceUtils.uploadQueue) {
                if (DeviceUtils.uploadQueue.size() == 1000) {
                    decode(20, '\0', 117).intern();
                    decode(21, '\0', 137).intern();
                    DeviceUtils.uploadQueue.poll(); // discard the oldest entry to make room
                }
                DeviceUtils.uploadQueue.offer(errors);
            }
            // The retry interval is in minutes and becomes the delay of the one-shot
            // RetryUploadTask.
            int interval = SessionState.getSettings().getUploadRetryMinutes();

            if (DeviceUtils.isUploadAllowed()) {
                // A new retry is scheduled only when none is pending, so bursts of intents share a
                // single retry.
                if (delayedTask == null || delayedTask.isCancelled() || delayedTask.isDone()) {
                    decode(17, '\0', 179).intern();
                    decode(32, '\u1636', 196).intern();
                    decode(5, '\u3edc', 228).intern();

                    RetryUploadTask task = new RetryUploadTask(context);
                    delayedTask = DeviceUtils.executor.schedule(task, interval, TimeUnit.MINUTES);
                }
            }
        } else {
            synchronized (DeviceUtils.deferredQueue) {
                if (DeviceUtils.deferredQueue.size() == 1000) {
                    decode(20, '\0', 117).intern();
                    decode(21, '\0', 158).intern();
                    DeviceUtils.deferredQueue.poll(); // discard the oldest entry to make room
                }
                DeviceUtils.deferredQueue.offer(errors);
            }
            // Postponed records depend on the periodic task to drain deferredQueue, so it is
            // started here if it is not already running.
            schedulePeriodic(context);
        }
    }

    public static void cancelPeriodic() {
        int counter = stateCounter;
        int step = counter + 55;
        stateIndex = step % 128;

        if (periodicTask != null) {
            counter += 39;
            stateIndex = counter % 128;
            decode(17, '\0', 179).intern();
            decode(25, '\ud2a7', 310).intern();

            // cancel(false) lets a run already in progress finish. Clearing the field allows
            // schedulePeriodic to schedule again.
            periodicTask.cancel(false);
            periodicTask = null;

            int nextStep = stateIndex + 49;
            stateCounter = nextStep % 128;
        }

        int finalStep = stateIndex + 71;
        stateCounter = finalStep % 128;
        if (finalStep % 2 != 0) {
            return;
        }
        throw new NullPointerException();
    }

    /**
     * The 364-entry table exactly fits the largest read, offset 359 plus length 5.
     */
    public static void initKeys() {
        decodeKey = 2527664168305510476L;
        decodeTable = new char[364];
    }

    /**
     * Schedules a single PendingUploadTask 20 seconds out when the device is online and the
     * network is allowed. The future is not kept, so repeated calls each add their own run.
     */
    public static void scheduleOnce(Context context) {
        int step = stateIndex + 77;
        stateCounter = step % 128;
        if (DeviceUtils.isOnline() && DeviceUtils.isNetworkAllowed()) {
            decode(17, '\0', 179).intern();
            decode(45, '\0', 265).intern();

            PendingUploadTask task = new PendingUploadTask(context);
            DeviceUtils.executor.schedule(task, 20L, TimeUnit.SECONDS);
            int nextStep = stateCounter + 21;
            stateIndex = nextStep % 128;
        }
    }

    /**
     * Every char is decodeTable[offset + i] XOR i * decodeKey XOR mask, truncated to 16 bits by
     * the cast. Unlike the branching variant, the shared counters are updated only once, before
     * the loop.
     */
    private static String decode(int length, char mask, int offset) {
        int base = stateIndex;
        int firstStep = base + 79;
        stateCounter = firstStep % 128;
        char[] target = new char[length];
        int secondStep = base + 75;
        stateCounter = secondStep % 128;
        for (int stringPosition = 0; stringPosition < length; stringPosition++) {
            target[stringPosition] = (char) (int) (decodeTable[offset + stringPosition] ^ stringPosition * decodeKey ^ mask);
        }
        return new String(target);
    }

    public static void schedulePeriodic(Context context) {
        // The start-time setting serves as both the initial delay and the gap between runs, in
        // minutes. With 15, the first run starts after 15 minutes, and each later run starts 15
        // minutes after the previous one ends.
        int interval = SessionState.getSettings().getStartTime();
        if (DeviceUtils.isOnline()) {
            int step = stateIndex + 1;
            stateCounter = step % 128;
            if (step % 2 == 0) {
                boolean networkAllowed = DeviceUtils.isNetworkAllowed();
                int quotient = 8 / 0;
                if (!networkAllowed) {
                    return;
                }
            } else if (!DeviceUtils.isNetworkAllowed()) {
                return;
            }

            // The task is created only once. A later call does nothing until cancelPeriodic clears
            // the handle.
            if (periodicTask == null) {
                decode(17, '\0', 179).intern();
                decode(32, '\u5d84', 233).intern();
                decode(5, '\u3edc', 228).intern();

                PendingUploadTask task = new PendingUploadTask(context);
                periodicTask = DeviceUtils.executor.scheduleWithFixedDelay(task, interval, interval, TimeUnit.MINUTES);
                int nextStep = stateIndex + 117;
                stateCounter = nextStep % 128;
            }
        }
    }
}
