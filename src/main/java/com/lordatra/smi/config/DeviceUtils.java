package com.lordatra.smi.config;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.store.ErrorLogger;
import com.lordatra.smi.sync.BootstrapThread;
import com.lordatra.smi.util.SharedPreferencesHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Static state and settings of the SDK, and the session that createSession starts: its status (an
 * SdState code, or 6 while the gateway still has to answer) and the reason when it is not
 * available.
 */
public final class DeviceUtils {

    /** State of the gateway that the config sync reaches. */
    public enum ConnState { READY, FAILED, UNKNOWN }

    /** Result code of a reset of sponsored data (the user or the SDK turned it off). */
    public static final int RESULT_RESET = 100008;

    public static boolean started;
    public static boolean resolveUrls;
    public static boolean useFixedHost;
    public static boolean debugMode;
    public static boolean isEnabled;
    public static String errorTag = "[dmi]DeviceUtils";
    public static String networkType = "";
    public static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    public static final Queue<ErrorLogger> uploadQueue = new ConcurrentLinkedQueue<>();
    public static final Queue<ErrorLogger> deferredQueue = new ConcurrentLinkedQueue<>();
    /** The upload tasks drain the queues that ScheduledTasks fills. */
    public static final Queue<ErrorLogger> pendingEvents = deferredQueue;
    public static final Queue<ErrorLogger> retryEvents = uploadQueue;

    private static Context context;
    private static volatile ConnState connState = ConnState.UNKNOWN;
    private static final List<SdStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private static final List<String> items = new ArrayList<>();
    private static final List<String> secondaryItems = new ArrayList<>();
    private static final HashMap<String, HashMap<String, String>> events = new HashMap<>();
    private static String sessionId = "";
    private static String packageName = "";
    private static long baseTime = System.currentTimeMillis();
    private static int mode;
    private static boolean sponsored;

    private final int status;
    private final String reason;
    private final String url;

    private DeviceUtils(int status, String reason, String url) {
        this.status = status;
        this.reason = reason;
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public String getUrl() {
        return url;
    }

    public static void init(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    /**
     * Starts a session on the current network: Wi-Fi needs none, no network gives not available,
     * a mobile network is available (ConnectFlow then weighs the gateway's state).
     */
    public static DeviceUtils createSession(Context c, String url, String envId, String token, boolean retry,
                                            String pkg) throws IOException {
        init(c);
        if (pkg != null && !pkg.isEmpty()) {
            packageName = pkg;
        }
        NetworkInfo network = activeNetwork();
        DeviceUtils session;
        if (network == null || !network.isConnected()) {
            session = new DeviceUtils(SdState.SD_NOT_AVAILABLE.getStatusCode(),
                    SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN.name(), url);
        } else if (network.getType() == ConnectivityManager.TYPE_WIFI) {
            session = new DeviceUtils(SdState.WIFI.getStatusCode(), SdReason.SD_REASON_NONE.name(), url);
        } else {
            session = new DeviceUtils(SdState.SD_AVAILABLE.getStatusCode(), SdReason.SD_REASON_NONE.name(), url);
        }
        sponsored = session.status == SdState.SD_AVAILABLE.getStatusCode();
        return session;
    }

    /**
     * Runs the config sync for the package (BootstrapThread), and marks the gateway ready or
     * failed by its outcome.
     */
    public static void start(Context c, String pkg) {
        init(c);
        setPackageName(pkg);
        BootstrapThread bootstrap = new BootstrapThread(context);
        bootstrap.start();
        try {
            bootstrap.join();
            connState = BootstrapThread.isReady() ? ConnState.READY : ConnState.FAILED;
        } catch (InterruptedException e) {
            connState = ConnState.FAILED;
        }
    }

    public static ConnState getConnState() {
        return connState;
    }

    public static SmiResult createResult(int code) {
        SmiResult result = new SmiResult();
        result.setSdState(code == RESULT_RESET ? SdState.SD_NOT_AVAILABLE : SdState.valueOf(code));
        result.setSdReason(SdReason.SD_REASON_NONE);
        return result;
    }

    /**
     * Hands a result to the listeners; true when it leaves sponsored data unavailable, so the
     * caller has to show that.
     */
    public static boolean needsRetry(Context c, SmiResult result, Object extra) {
        sponsored = result.getSdState() == SdState.SD_AVAILABLE;
        for (SdStateChangeListener listener : listeners) {
            listener.onChange(result);
        }
        return !sponsored;
    }

    public static void handleResult(Activity activity, SmiResult result, Object extra) {
        needsRetry(activity, result, extra);
    }

    public static void notifyResult(Context c, SmiResult result, Object extra) {
        needsRetry(c, result, extra);
    }

    public static void register(SdStateChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static boolean isSponsored() {
        return sponsored;
    }

    /** The VPN permission is still to be given when the VPN service asks for it. */
    public static boolean isPermissionNeeded() {
        return context != null && android.net.VpnService.prepare(context) != null;
    }

    public static boolean isVpnSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isSupported() {
        return isVpnSupported() && !isPermissionNeeded();
    }

    public static void sendEvent(String name, Properties properties) {
        HashMap<String, String> values = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            values.put(key, properties.getProperty(key));
        }
        addEvent(name, values);
    }

    public static void addEvent(String name, HashMap<String, String> values) {
        synchronized (events) {
            events.put(name, values);
        }
        Log.i(errorTag, "event " + name + " " + values);
    }

    public static boolean isDisabled() {
        return !isEnabled;
    }

    public static boolean isEnabled() {
        return isEnabled;
    }

    /** The gateway has failed: addresses are not resolved through it. */
    public static boolean isBlocked() {
        return connState == ConnState.FAILED;
    }

    /** No network is connected, so nothing can be synced or sent; a later sync may clear a failed gateway. */
    public static boolean isBlocked(Context c) {
        NetworkInfo network = c != null ? ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo() : null;
        return network == null || !network.isConnected();
    }

    public static boolean isManaged() {
        return !sessionId.isEmpty();
    }

    public static boolean isSdCheckSkipped() {
        return debugMode;
    }

    public static boolean isValidPackage(String pkg) {
        return pkg != null && !pkg.isEmpty() && pkg.equals(packageName);
    }

    public static void setSessionId(String id) {
        sessionId = id != null ? id : "";
    }

    /** Forgets the session's lists and events. */
    public static void reset() {
        items.clear();
        secondaryItems.clear();
        synchronized (events) {
            events.clear();
        }
        baseTime = System.currentTimeMillis();
    }

    public static boolean isRestricted() {
        return context == null || sessionId.isEmpty() && !isOnline();
    }

    /** Moves the events not yet sent to the upload queue. */
    public static void flushPending() {
        synchronized (events) {
            for (String name : events.keySet()) {
                deferredQueue.offer(new ErrorLogger(String.valueOf(System.currentTimeMillis()), "1",
                        events.get(name), name, false));
            }
            events.clear();
        }
    }

    public static void refresh() {
        networkType = isOnline() ? activeNetwork().getTypeName() : "";
    }

    public static void refreshRoaming() {
        NetworkInfo network = activeNetwork();
        mode = network != null && network.isRoaming() ? 1 : 0;
    }

    public static long getBaseTime() {
        return baseTime;
    }

    public static boolean isUploadAllowed() {
        return isEnabled && isOnline();
    }

    public static boolean isOnline() {
        NetworkInfo network = activeNetwork();
        return network != null && network.isConnected();
    }

    public static boolean isNetworkAllowed() {
        NetworkInfo network = activeNetwork();
        return network != null && network.getType() != ConnectivityManager.TYPE_WIFI;
    }

    public static int getMode() {
        return mode;
    }

    public static void setPackageName(String pkg) {
        if (pkg != null && !pkg.isEmpty()) {
            packageName = pkg;
        }
    }

    public static List<String> getItems() {
        return items;
    }

    public static List<String> getSecondaryItems() {
        return secondaryItems;
    }

    public static boolean isRooted() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static boolean isPrimaryMode() {
        return mode == 0;
    }

    public static long getMinimumSessionSeconds() {
        return SharedPreferencesHelper.getLong("minimumSessionSeconds", 10L);
    }

    public static long getThresholdSeconds() {
        return getMinimumSessionSeconds();
    }

    public static boolean isAvailable() {
        return sponsored && isOnline();
    }

    /** The address that usage reports are posted to; empty until the config sync gave one. */
    public static String getUploadUrl() {
        return SharedPreferencesHelper.getString("uploadUrl", "");
    }

    public static boolean isNetworkAvailable(Context c) {
        return !isBlocked(c);
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("generic");
    }

    /** The name of a telephony network type, as its TelephonyManager.NETWORK_TYPE_ constant gives it. */
    public static String toNetworkName(int type) {
        for (Field field : TelephonyManager.class.getFields()) {
            try {
                if (field.getName().startsWith("NETWORK_TYPE_") && field.getType() == int.class
                        && field.getInt(null) == type) {
                    return field.getName().substring("NETWORK_TYPE_".length());
                }
            } catch (IllegalAccessException e) {
                // public constants only
            }
        }
        return "UNKNOWN";
    }

    private static NetworkInfo activeNetwork() {
        if (context == null) {
            return null;
        }
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
