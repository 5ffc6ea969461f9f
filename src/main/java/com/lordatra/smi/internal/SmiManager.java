package com.lordatra.smi.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.util.Log;
import android.widget.Toast;

import com.lordatra.smi.ActivityLifecycleTracker;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.store.ErrorLogger;
import com.lordatra.smi.vpn.VpnHealthMonitor;
import com.lordatra.smi.wrapper.SmiVPNHandler;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The VPN side of the SDK: its settings (key, context, notification icon, messaging and VPN type),
 * the sponsored-data state and last result, the listeners of state changes, and the start and stop
 * of the VPN for a set of packages.
 */
public final class SmiManager {

    private static final String TAG = "[dmi]SmiManager";
    private static SmiManager instance;
    private static String profileName;

    private final List<SdStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;
    private String apiKey;
    private int notificationIcon = -1;
    private MessagingType messagingType = MessagingType.NOTIFICATION;
    private VpnType vpnType = VpnType.IN_APP;
    private boolean autoReconnect;
    private SdState state = SdState.SD_NOT_AVAILABLE;
    private SdState lastState = SdState.SD_NOT_AVAILABLE;
    private SmiResult result;
    private ActivityLifecycleTracker lifecycleCallbacks;
    private Activity activity;
    private String vpnName;
    private List<String> extraPackages = new ArrayList<>();
    private volatile boolean active;
    private int statusCode;
    private boolean userOptedIn = true;
    private boolean disconnectRequested;
    private boolean dialogShowing;

    private SmiManager() {
    }

    public static synchronized SmiManager getInstance() {
        if (instance == null) {
            instance = new SmiManager();
        }
        return instance;
    }

    public void configure(String key, Context ctx, int notificationIcon, MessagingType messagingType, boolean autoReconnect) {
        configure(key, ctx, notificationIcon, messagingType, VpnType.IN_APP);
        this.autoReconnect = autoReconnect;
    }

    public void configure(String key, Context ctx, int notificationIcon, MessagingType messagingType, VpnType vpnType) {
        this.apiKey = key;
        this.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        this.notificationIcon = notificationIcon;
        this.messagingType = messagingType;
        this.vpnType = vpnType;
        com.lordatra.smi.SmiManager.getInstance().setContext(this.context);
        registerLifecycle();
    }

    public Context getContext() {
        return context;
    }

    public String getApiKey() {
        return apiKey;
    }

    /** Resource id of the notification icon, or -1 when none was configured. */
    public int getNotificationIcon() {
        return notificationIcon;
    }

    public MessagingType getMessagingType() {
        return messagingType;
    }

    public VpnType getVpnType() {
        return vpnType;
    }

    public SdState getState() {
        return state;
    }

    public SdState getLastState() {
        return lastState;
    }

    public void setState(SdState state) {
        this.state = state;
    }

    /** Keeps the current state as the last one before a new state is set. */
    public void saveLastState() {
        lastState = state;
    }

    public void setResult(SmiResult result) {
        this.result = result;
    }

    public boolean isVpnPrepared() {
        return context != null && VpnService.prepare(context) == null;
    }

    public void addListener(SdStateChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Tells every state-change listener, and the context when it listens too, of the result. */
    public static void notifyListeners(Context context, SmiResult result) {
        for (SdStateChangeListener listener : getInstance().listeners) {
            listener.onChange(result);
        }
        if (context instanceof SdStateChangeListener && !getInstance().listeners.contains(context)) {
            ((SdStateChangeListener) context).onChange(result);
        }
    }

    /** Sent when the VPN can't be used: the listeners get the current result. */
    public static void sendStatusUpdate() {
        SmiManager manager = getInstance();
        SmiResult current = manager.result != null ? manager.result : new SmiResult(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
        notifyListeners(manager.context, current);
    }

    /** Starts sponsored data for the app: the VPN carries the given packages. */
    public void connect(String appId, List<String> packages) {
        vpnName = appId;
        extraPackages = packages != null ? new ArrayList<>(packages) : new ArrayList<String>();
        new VpnConnectThread(apiKey, context, appId).start();
    }

    public void startWithProfile(String appId) {
        connect(appId, null);
    }

    /** Starts sponsored data again for the last app. */
    public void connectLastApp() {
        connect(vpnName != null ? vpnName : context.getPackageName(), extraPackages);
    }

    public void startSdService() {
        com.lordatra.smi.SmiManager.getInstance().startService();
    }

    public static void stopSdService() {
        Context context = getInstance().context;
        if (context != null) {
            context.stopService(new Intent(context, SmiIntentService.class));
        }
    }

    public void stopSd() {
        stopVpn(false);
        saveLastState();
        setState(SdState.SD_NOT_AVAILABLE);
    }

    /** Stops the tunnel through the VPN service; reconnect says whether a new one follows. */
    public void stopVpn(boolean reconnect) {
        active = false;
        if (context != null && VpnStatus.isVPNConnected()) {
            SmiVPNHandler.startSmiService(context, SmiVPNHandler.getStopIntent(context));
        }
    }

    public void stopWithReason(SdReason reason) {
        SmiResult stopped = new SmiResult(reason);
        setResult(stopped);
        saveLastState();
        setState(SdState.SD_NOT_AVAILABLE);
        stopVpn(false);
        notifyListeners(context, stopped);
    }

    /** Health level of the VPN connection (see ConnectionQuality). */
    public static int getConnectionState() {
        return VpnHealthMonitor.getInstance().getStateLevel();
    }

    public ActivityLifecycleTracker getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    /** Registers the SDK's activity lifecycle tracker on the application, once. */
    public void registerLifecycle() {
        if (lifecycleCallbacks == null && context instanceof Application) {
            lifecycleCallbacks = new ActivityLifecycleTracker();
            ((Application) context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public void registerActivity(Activity activity) {
        this.activity = activity;
    }

    public void stopTracking() {
        activity = null;
    }

    public void clearSettings() {
        result = null;
        extraPackages = new ArrayList<>();
        statusCode = 0;
    }

    public static void setProfile(String name) {
        profileName = name;
    }

    public void saveStatusCode(int code) {
        statusCode = code;
    }

    public void clearStatus() {
        statusCode = 0;
    }

    public void logWarning(String message) {
        Log.w(TAG, message);
        ErrorLogger.report(ErrorLogger.labelOf(ErrorLogger.EventType.SERVICE),
                ErrorLogger.labelOf(ErrorLogger.LogKind.WARNING), message, statusCode);
    }

    public static void logMessage(String message) {
        Log.i(TAG, message);
    }

    public void reportVpnError(String message) {
        ErrorLogger.report(ErrorLogger.labelOf(ErrorLogger.EventType.SERVICE),
                ErrorLogger.labelOf(ErrorLogger.LogKind.E_ERROR), message, -1);
    }

    /** A new VPN is about to be set up for the app. */
    public void prepareVpn() {
        active = true;
    }

    /** The VPN's name: the profile set for the app, or the app id it was started for. */
    public String getVpnName() {
        return vpnName;
    }

    /** True when the package (this app when null) came from an installer, or when that is not required. */
    public boolean verifyInstaller(String pkg, boolean required) {
        if (context == null) {
            return false;
        }
        String name = pkg != null ? pkg : context.getPackageName();
        try {
            return !required || context.getPackageManager().getInstallerPackageName(name) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public List<String> getExtraPackages() {
        return extraPackages;
    }

    public void startSd() {
        active = true;
    }

    /** The connection is smooth while no status code (limit or error) was saved. */
    public boolean isSmooth() {
        return statusCode == 0;
    }

    public boolean isReady() {
        return result != null && result.getSdState() == SdState.SD_AVAILABLE;
    }

    /** Reconnects when sponsored data should be on but the tunnel is down. */
    public void checkVpnState() {
        if (state == SdState.SD_AVAILABLE && !VpnStatus.isVPNConnected() && autoReconnect) {
            connectLastApp();
        }
    }

    public static boolean isVpnActive() {
        return getInstance().active && VpnStatus.isVPNConnected();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setUserOptedIn(boolean userOptedIn) {
        this.userOptedIn = userOptedIn;
    }

    public void setDisconnectRequested(boolean disconnectRequested) {
        this.disconnectRequested = disconnectRequested;
    }

    public void setDialogShowing(boolean dialogShowing) {
        this.dialogShowing = dialogShowing;
    }

    public static void showToast(String message, int duration) {
        Toast.makeText(getInstance().context, message, duration).show();
    }
}
