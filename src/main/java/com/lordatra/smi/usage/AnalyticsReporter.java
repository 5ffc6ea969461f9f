package com.lordatra.smi.usage;

import android.content.Context;
import android.text.TextUtils;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.config.SessionState;
import com.lordatra.smi.sync.BootstrapThread;
import com.lordatra.smi.sync.StringDecryptor;
import com.lordatra.smi.util.LastKnownLocator;
import com.lordatra.smi.util.SmiLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsReporter {

    private static char[] charTable;

    private static long xorKey;

    static {
        initTables();
    }

    private TrafficMonitor sessionTracker = null;
    private UsageCounters usageCounters = null;
    private ConnectionCounter connectionCounter = null;
    private SendScheduler sessionTimer = null;
    private static AnalyticsReporter sharedInstance = null;

    private AnalyticsReporter() {
        sessionTracker = new TrafficMonitor();
        usageCounters = new UsageCounters();
        connectionCounter = new ConnectionCounter();
        sessionTimer = new SendScheduler();
    }

    public static boolean isWithinDay(long seconds) {
        return seconds <= 24*60*60;
    }

    public static synchronized AnalyticsReporter getInstance() {
        if (sharedInstance == null) {
            synchronized (AnalyticsReporter.class) {
                if (sharedInstance == null) {
                    sharedInstance = new AnalyticsReporter();
                }
            }
        }

        return sharedInstance;
    }

    private static String buildIdentifier() {
        if (BootstrapThread.getConfigValue() == null || BootstrapThread.getConfigValue().isEmpty()) {
            try {
                int seedNum = Integer.parseInt(StringDecryptor.stringTwo.substring(3));
                int configNum = Integer.parseInt(StringDecryptor.stringTwo.substring(0, 3));
                return new StringBuilder().append(configNum).append(decodeString(1, '\0', 0).intern()).append(seedNum).toString();
            } catch (NumberFormatException nfe) {
                String tag = decodeString(21, '\0', 1).intern();
                String errorMsg = decodeString(23, '\0', 22).intern();
                return "";
            }
        } else {
            if (BootstrapThread.getRemoteToken() == null || BootstrapThread.getRemoteToken().isEmpty()) {
                try {
                    int seedNum = Integer.parseInt(StringDecryptor.stringTwo.substring(3));
                    int configNum = Integer.parseInt(StringDecryptor.stringTwo.substring(0, 3));
                    return new StringBuilder().append(configNum).append(decodeString(1, '\0', 0).intern()).append(seedNum).toString();
                } catch (NumberFormatException nfe) {
                    String tag = decodeString(21, '\0', 1).intern();
                    String errorMsg = decodeString(23, '\0', 22).intern();
                    return "";
                }
            }
            return new StringBuilder().append(BootstrapThread.getConfigValue()).append(decodeString(1, '\0', 0).intern()).append(BootstrapThread.getRemoteToken()).toString();
        }
    }

    private static UsageTotals parseTotals(String records) {
        long totalVal = 0;
        int count = 0;
        if(records == null || records.isEmpty()) {
            String tag = decodeString(21, '\0', 1).intern();
            String msg = decodeString(24, '\u4837', 202).intern();
            return new UsageTotals(totalVal,count);
        }

        String tag = decodeString(21, '\0', 1).intern();
        String parseMsg = decodeString(15, '\ue607', 186).intern();
        StringBuilder builder = new StringBuilder(records);
        // drop the trailing delimiter before splitting
        builder.deleteCharAt(builder.lastIndexOf(decodeString(1, '\0', 201).intern()));
        String[] values = TextUtils.split(builder.toString(), decodeString(1, '\0', 201).intern());
        for (String rec : values) {
            totalVal += Long.valueOf(rec).longValue();
            count++;
        }

        return new UsageTotals(totalVal,count);
    }

    public static final class UsageTotals {
        public UsageTotals(long total, int count) {
            this.total = total;
            this.count = count;
        }
        private long total;
        private int count;

        public final int getCount() {
            return count;
        }

        public final long getTotal() {
            return total;
        }
    }

    public static void initTables() {
        xorKey = -7402329096603234009L;
        charTable = new char[238];
    }

    private static String decodeString(int length, char key, int offset) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] =
                    (char) ((charTable[offset + i] ^ i * xorKey) ^ key); }

        return new String(result);
    }

    public final SendScheduler getSessionTimer() {
        return this.sessionTimer;
    }

    public final synchronized void setTrackingEnabled(boolean enabled) {
        this.usageCounters.recordSession(enabled);
        TrafficMonitor.refreshUsage(enabled);
        if (enabled) {
            this.connectionCounter.recordConnection();
        }
    }

    public final synchronized void resetSession() {
        this.usageCounters.recordElapsed();
        SmiManager.getInstance().isAutoReconnect();
        TrafficMonitor.touchStrings();
    }

    public final UsageCounters getUsageCounters() {
        return this.usageCounters;
    }

    public final String buildReportJson() {
        try {
            JSONObject root = new JSONObject();
            JSONObject payload = new JSONObject();

            String localRemoteId = BootstrapThread.getRemoteId();
            if (localRemoteId == null || localRemoteId.isEmpty())
                localRemoteId = StringDecryptor.stringThree;

            payload.put(decodeString(2, '\ue216', 45).intern(), localRemoteId);

            payload.put(decodeString(6, '\u26ce', 47).intern(), buildIdentifier());

            int onlineCount = this.connectionCounter.getOnlineCount();
            int offlineCount = this.connectionCounter.getOfflineCount();

            if(onlineCount > 0) {
                payload.put(decodeString(3, '\u7a61', 53).intern(), onlineCount);
            }

            if(offlineCount > 0) {
                payload.put(decodeString(3, '\0', 56).intern(), offlineCount);
            }

            long lastSend = this.sessionTimer.getLastSendTime() / 1000;
            payload.put(decodeString(2, '\0', 59).intern(), lastSend);


            long now = System.currentTimeMillis();
            payload.put(decodeString(10, '\ufccd', 61).intern(), now);

            if (SessionState.getSettings().isActive()) {
                SmiLocation recentLoc = LastKnownLocator.findLastLocation(SmiManager.getInstance().getContext());
                if (recentLoc != null) {
                    payload.put(decodeString(3, '\0', 71).intern(), recentLoc.getLatitude());
                    payload.put(decodeString(4, '\0', 74).intern(), recentLoc.getLongitude());
                }
            }

            UsageTotals timerTimes = parseTotals(this.usageCounters.getTimer().getUid());
            UsageTotals primaryTimes = parseTotals(this.usageCounters.getSink().getPrimaryTimestamps());
            UsageTotals secondaryTimes = parseTotals(this.usageCounters.getSink().getSecondaryTimestamps());

            if(timerTimes.getTotal() > 0) {
                payload.put(decodeString(5, '\u85de', 78).intern(), timerTimes.getTotal());
                payload.put(decodeString(5, '\u179f', 83).intern(), timerTimes.getCount());
            }

            if(primaryTimes.getTotal() > 0) {
                payload.put(decodeString(5, '\u3e3e', 88).intern(), primaryTimes.getTotal());
                payload.put(decodeString(5, '\0', 93).intern(), primaryTimes.getCount());
            }

            if(secondaryTimes.getTotal() > 0) {
                payload.put(decodeString(6, '\0', 98).intern(), secondaryTimes.getTotal());
                payload.put(decodeString(6, '\uefcd', 104).intern(), secondaryTimes.getCount());
            }

            UsageTotals timerDurations = parseTotals(this.usageCounters.getTimer().getToken());
            UsageTotals primaryDurations = parseTotals(this.usageCounters.getSink().getPrimaryDurations());
            UsageTotals secondaryDurations = parseTotals(this.usageCounters.getSink().getSecondaryDurations());

            if(timerDurations.getTotal() > 0) {
                payload.put(decodeString(5, '\ud5e5', 110).intern(), timerDurations.getTotal());
                payload.put(decodeString(5, '\0', 115).intern(), timerDurations.getCount());
            }

            if(primaryDurations.getTotal() > 0) {
                payload.put(decodeString(5, '\u987e', 120).intern(), primaryDurations.getTotal());
                payload.put(decodeString(5, '\u4082', 125).intern(), primaryDurations.getCount());
            }

            if(secondaryDurations.getTotal() > 0) {
                payload.put(decodeString(6, '\uf297', 130).intern(), secondaryDurations.getTotal());
                payload.put(decodeString(6, '\u076b', 136).intern(), secondaryDurations.getCount());
            }

            int resetCount = this.usageCounters.getTimer().getResetCount();
            if(resetCount > 0) {
                payload.put(decodeString(3, '\0', 142).intern(), resetCount);
            }

            int secondaryCount = this.usageCounters.getSink().getSecondaryCount();
            if(secondaryCount > 0) {
                payload.put(decodeString(3, '\u215c', 145).intern(), secondaryCount);
            }

            int primaryCount = this.usageCounters.getSink().getPrimaryCount();
            if(primaryCount > 0) {
                payload.put(decodeString(4, '\u07c9', 148).intern(), primaryCount);
            }

            JSONObject timerJson = this.usageCounters.getTimer().getJsonData();
            JSONObject primaryJson = this.usageCounters.getSink().getPrimaryJson();
            JSONObject secondaryJson = this.usageCounters.getSink().getSecondaryJson();
            if(timerJson != null) {
                payload.put(decodeString(3, '\0', 152).intern(), timerJson);
            }

            if(primaryJson != null) {
                payload.put(decodeString(3, '\0', 155).intern(), primaryJson);
            }

            if(secondaryJson != null) {
                payload.put(decodeString(4, '\uef53', 158).intern(), secondaryJson);
            }

            root.put(decodeString(2, '\0', 162).intern(), payload);
            String tag = decodeString(21, '\0', 1).intern();
            String postingLog = decodeString(22, '\u0433', 164).intern();
            return root.toString();
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void clearStoredData() {
        connectionCounter.resetCounts();

        usageCounters.getSink().resetTrackers();
        usageCounters.getTimer().reset();
    }

    public final TrafficMonitor getSessionTracker() {
        return this.sessionTracker;
    }

    public final synchronized void setCountersEnabled(boolean enabled) {
        this.usageCounters.recordPeriod(enabled);
    }

    public final synchronized void updateSession(boolean b) {
        TrafficMonitor.sample(b);
    }


    public final void sendPendingReport() {
        Context context = SmiManager.getInstance().getContext();
        try {
            if (this.sessionTimer.getSendPending()) {
                if (DeviceUtils.isNetworkAvailable(context)) {
                    SmiIntentService.sendAnalyticsIntent();
                }
            }
        } catch (Exception e) {
            String tag = decodeString(21, '\0', 1).intern();
            String errorMsg = decodeString(12, '\0', 226).intern();
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
