/*
 * Coordinates sponsored "free zone" app sessions on top of the SMI core: a lazily built singleton
 * registers itself for state changes, starts or connects a chosen app with the package list it
 * needs, and routes each result to callers. launchApp and initAndStart store a one-shot
 * pendingCallback that onChange fires on the next non-null result and then clears, while
 * userLimitCallback persists and fires on every limit result. Static helpers pick user-facing
 * texts from the last recorded SD state, compare and filter app lists, and keep a daily app-fetch
 * schedule in shared preferences. The app list lives in memory and is also saved encrypted as
 * JSON, and setting it updates the core's allowed packages.
 */
package com.lordatra.freezone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;

import com.lordatra.freezone.cache.AppItemCache;
import com.lordatra.freezone.interfaces.SmiResultListener;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.R;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.config.SdCategory;
import com.lordatra.smi.sync.AesCipher;
import com.lordatra.smi.retry.ActivityHelper;
import com.lordatra.smi.retry.SdStatusMessages;
import com.lordatra.smi.internal.SmiLogListener;
import com.lordatra.smi.util.SharedPreferencesHelper;
import com.google.gson.Gson;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.List;

public final class FreeZoneEngine implements SdStateChangeListener {

    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static FreeZoneEngine instance = null;
    private static String logTag = "[dmi]DmiFzEngine";
    private String lastUrl;
    /**
     * Static so the description helpers can insert it; overwritten by every initAndStart call.
     */
    public static String appLabel = "";
    private List<AppModel> appList;
    private AppModel selectedApp;
    /**
     * One-shot listener that onChange clears after its first delivery.
     */
    private SmiResultListener pendingCallback = null;
    /**
     * Unlike pendingCallback, this is never cleared and fires on every limit-exceeded result.
     */
    private SmiResultListener userLimitCallback = null;
    /**
     * Lets launchApp skip reconnecting when the same app is relaunched, and is the app id that
     * resolveUrl sends.
     */
    private String currentAppId;
    private String userLabel;
    private String webPackage;

    private String webLink;


    private FreeZoneEngine() {
        String androidId = Settings.Secure.getString(com.lordatra.smi.internal.SmiManager.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Keeps ANDROID_ID from index 11 onward; a null id or one shorter than 11 characters
        // throws here.
        userLabel = "User " + androidId.substring(11);
    }

    public static Bundle buildAlertBundle(String title, String msg, String btnText, String negBtnText, int alertId) {
        Bundle data = new Bundle();
        data.putString("alert_title", title);
        data.putString("alert_message", msg);
        data.putString("alert_btn_text", btnText);
        data.putString("alert_negative_btn_text", negBtnText);
        data.putInt("alert_id", alertId);
        return data;
    }

    public static String getFupNotificationDescription() {
        Context appContext = com.lordatra.smi.internal.SmiManager.getInstance().getContext();
        String fupDescription = appContext.getString(R.string.fz_description_fup_default_notification, appLabel);
        // DAILY or DAILY_PROMO selects the daily text, FUP or FUP_PROMO keeps the default text
        // that names appLabel, and any other state uses the generic status message.
        int sdState = SmiLogListener.lastState;
        if (sdState == SdCategory.DAILY.getCode() || sdState == SdCategory.DAILY_PROMO.getCode()) {
            fupDescription = appContext.getString(R.string.fz_description_fup_notification);
        } else if (sdState == SdCategory.FUP.getCode() || sdState == SdCategory.FUP_PROMO.getCode()) {
            // keeps the default description
        } else {
            fupDescription = SdStatusMessages.messageFor(sdState);
        }

        return fupDescription;

    }

    public static String getLimitReachedTitle() {
        Context appContext = com.lordatra.smi.internal.SmiManager.getInstance().getContext();
        String fupTitle = appContext.getString(R.string.fz_pop_up_title_fup_lmt_reached);
        int sdState = SmiLogListener.lastState;
        // Only the daily states change the title; every other state gets the FUP limit title.
        if (sdState == SdCategory.DAILY.getCode() || sdState == SdCategory.DAILY_PROMO.getCode()) {
            fupTitle = appContext.getString(R.string.fz_pop_up_title_daily_lmt_reached);
        }
        return fupTitle;
    }

    public static String getFupDescription() {
        Context appContext = com.lordatra.smi.internal.SmiManager.getInstance().getContext();
        String fupDescription = appContext.getString(R.string.fz_description_fup_default, appLabel);

        int sdState = SmiLogListener.lastState;
        if (sdState == SdCategory.DAILY.getCode() || sdState == SdCategory.DAILY_PROMO.getCode()) {
            fupDescription = appContext.getString(R.string.fz_description_fup);
        } else if (sdState == SdCategory.FUP.getCode() || sdState == SdCategory.FUP_PROMO.getCode()) {
            // keeps the default description
        } else {
            fupDescription = SdStatusMessages.messageFor(sdState);
        }

        return fupDescription;
    }

    /**
     * Each dbList entry needs some onlineList entry whose five fields match ignoring case, but
     * matches are not paired one to one, so [A, A] against [A, B] still returns true; a null field
     * throws.
     */
    public static boolean sameAppList(List<AppModel> dbList, List<AppModel> onlineList) {
        if (dbList.size() != onlineList.size()) {
            return false;
        }
        boolean found = false;
        for (AppModel app1 : dbList) {
            found = false;
            for (AppModel app2 : onlineList) {
                if (app1.getAppId().equalsIgnoreCase(app2.getAppId())
                        && app1.getName().equalsIgnoreCase(app2.getName())
                        && app1.getStoreLink().equalsIgnoreCase(app2.getStoreLink())
                        && app1.getImageLink().equalsIgnoreCase(app2.getImageLink())
                        && app1.getCategory().equalsIgnoreCase(app2.getCategory())) {
                    found = true;
                }

                if (found) {
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }

        return true;
    }

    public static void clearSponsoredData() {
        SmiResult result = DeviceUtils.createResult(DeviceUtils.RESULT_RESET);
        com.lordatra.smi.internal.SmiManager smiCore = com.lordatra.smi.internal.SmiManager.getInstance();
        try {
            ActivityHelper.report(result);
            ActivityHelper.clearState(smiCore.getContext());

            // The alert is shown only when the reset result calls for a retry, and any exception
            // is printed rather than thrown.
            if (DeviceUtils.needsRetry(smiCore.getContext(), result, null)) {
                ActivityHelper.showAlert(smiCore.getContext(), ActivityHelper.AlertType.SD_STATE, SdState.SD_NOT_AVAILABLE.getStatusCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppFetchDue() {
        // With no stored time the default 0 makes the fetch due right away.
        long fetchTime = SharedPreferencesHelper.getLong("freeZoneAppFetchTime", 0L);
        if (System.currentTimeMillis() > fetchTime) {
            return true;
        }
        return false;
    }

    public static SmiResult fetchSdResult(String url, String appId) {
        SmiResult sdResult = null;
        try {
            com.lordatra.smi.internal.SmiManager smiCore = com.lordatra.smi.internal.SmiManager.getInstance();

            SmiManager.getInstance().setAutoRefresh(true);
            sdResult = SmiManager.getInstance().connect(smiCore.getApiKey(), smiCore.getContext(),
                    url, "", "", appId);
        } catch (Exception e) {

        }

        // Null when connect throws, so callers must check for it.
        return sdResult;
    }

    public static void scheduleAppFetch() {
        // next fetch is due one day from now
        SharedPreferencesHelper.putLong("freeZoneAppFetchTime", System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
    }

    public static void resetSponsoredData() {
        if (DeviceUtils.isSponsored()) {
            android.util.Log.i(logTag, "Reset Sponsored Data");
            clearSponsoredData();
            ActivityHelper.clearState(com.lordatra.smi.internal.SmiManager.getInstance().getContext());
        }
    }

    /**
     * On first creation the engine subscribes to core and device events and clears core settings
     * once; later calls return the same instance.
     */
    public static FreeZoneEngine getInstance() {

        if (instance == null) {
            instance = new FreeZoneEngine();
            com.lordatra.smi.internal.SmiManager.getInstance().addListener(instance);
            DeviceUtils.register(instance);
            com.lordatra.smi.internal.SmiManager.getInstance().clearSettings();
        }
        return instance;
    }

    public static List<AppModel> filterAppsByType(String type, List<AppModel> sourceList) {
        List<AppModel> filteredList = new ArrayList<>();
        if (sourceList != null) {
            for (AppModel app : sourceList) {
                // A null or empty type matches nothing, so the result is an empty list, and it is
                // also empty when sourceList is null.
                if (type != null && !type.isEmpty() && type.equalsIgnoreCase(app.getType())) {
                    filteredList.add(app);
                }
            }
        }
        return filteredList;
    }

    public static AppModel findAppByWebLink(List<AppModel> sourceList, String link) {
        if (sourceList != null) {
            for (AppModel app : sourceList) {
                // Returns the first match; a null link never matches, while a null web link on an
                // app throws.
                if (app.getWebLink().equalsIgnoreCase(link)) {
                    return app;
                }
            }
        }
        return null;
    }

    public void startInit(Activity activity, String appPackage, String appName, SmiResultListener listener) {
        initAndStart(activity, appPackage, appName, listener);
    }


    /**
     * Must set selectedApp before initAndStart because isWebApp reads it.
     */
    public void startApp(Activity activity, AppModel app, SmiResultListener listener) {
        selectedApp = app;
        initAndStart(activity, app.getAppId(), app.getName(), listener);
    }

    public void launchApp(Activity activity, AppModel app, SmiResultListener listener) {

        com.lordatra.smi.internal.SmiManager smiCore = com.lordatra.smi.internal.SmiManager.getInstance();
        selectedApp = app;
        String appId = app.getAppId();

        List<String> services = app.getExtraServices();


        // Reuses a live VPN session for the same app by replying SD_AVAILABLE at once, without
        // storing the listener or calling the core.
        if (currentAppId != null && currentAppId.equalsIgnoreCase(appId) && VpnStatus.isVPNConnected()) {
            SmiResult result = new SmiResult();
            result.setSdState(SdState.SD_AVAILABLE);
            listener.onSmiResult(result);
        } else {
            currentAppId = appId;
            this.pendingCallback = listener;
            smiCore.registerActivity(activity);
            com.lordatra.smi.internal.SmiManager.setProfile(app.getName());

            List<String> pkgList = new ArrayList<>();
            // isWebApp reads the selectedApp assigned just above, so it reflects this launch.
            if (isWebApp()) {
                // Launch Web App
                if (services.isEmpty() && !app.isGmsServiceDisable()) {
                    pkgList.add("com.android.chrome");
                    pkgList.add("com.google.android.apps.docs");
                }
                pkgList.add(webPackage);
                smiCore.connect(appId, pkgList);
            } else {
                // Launch Native App
                if (!services.isEmpty()) {
                    smiCore.connect(appId, services);
                } else if (app.isGmsServiceDisable()) {
                    smiCore.startWithProfile(appId);
                } else {
                    pkgList.add("com.google.android.gms");
                    pkgList.add("com.google.android.apps.docs");
                    smiCore.connect(appId, pkgList);
                }

            }
        }


    }

    @Override
    public final void onChange(final SmiResult result) {
        if (result != null) {
            android.util.Log.i(logTag, "onChange(): " + result.getSdState());
            // Delivered only once: the callback is cleared after stopping tracking, so later
            // results reach only userLimitCallback.
            if (pendingCallback != null) {
                pendingCallback.onSmiResult(result);

                com.lordatra.smi.internal.SmiManager.getInstance().stopTracking();
                pendingCallback = null;
            }

            // Auto refresh is turned off after a session becomes available, but only when VPN is
            // supported.
            if (result.getSdState() == SdState.SD_AVAILABLE && DeviceUtils.isVpnSupported()) {
                com.lordatra.smi.internal.SmiManager.getInstance();
                SmiManager.getInstance().setAutoRefresh(false);
            }

            SdReason reason = result.getSdReason();
            // Both user and promotion limit reasons clear stored state before the limit listener
            // is told.
            if (reason == SdReason.SD_NOT_AVAILABLE_USER_LIMIT_EXCEEDED ||
                    reason == SdReason.SD_NOT_AVAILABLE_PROMOTION_LIMIT_EXCEEDED) {
                ActivityHelper.clearState(com.lordatra.smi.internal.SmiManager.getInstance().getContext());
                if (userLimitCallback != null) {
                    userLimitCallback.onSmiResult(result);
                }
            }

        } else {
            android.util.Log.i(logTag, "onChange(): null result");
        }
    }

    private void initAndStart(Activity activity, String appId, String appLabel, SmiResultListener listener) {
        pendingCallback = listener;
        FreeZoneEngine.appLabel = appLabel;

        com.lordatra.smi.internal.SmiManager smiCore = com.lordatra.smi.internal.SmiManager.getInstance();

        currentAppId = appId;
        try {
            // Init failures are printed and setup continues, so the connect below still runs.
            SmiIntentService.init(smiCore.getApiKey(), null, activity, smiCore.getNotificationIcon(), false, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // -1 means no icon is set, so only a real icon is copied to the public manager.
        if(smiCore.getNotificationIcon() != -1){
            SmiManager.getInstance().setNotificationIcon(smiCore.getNotificationIcon());
        }

        com.lordatra.smi.internal.SmiManager.setProfile(appLabel);
        // The web container's own package runs without auto refresh; every other app refreshes
        // automatically.
        if (appId.equalsIgnoreCase(webPackage)) {
            SmiManager.getInstance().setAutoRefresh(false);
        } else {
            SmiManager.getInstance().setAutoRefresh(true);
        }
        // Lifecycle and network receivers are registered before connectAsync starts the session
        // for appId.
        smiCore.registerLifecycle();
        SmiManager.getInstance().registerNetworkReceiver();
        SmiManager.getInstance().connectAsync(smiCore.getContext(), smiCore.getNotificationIcon(), false, appId);
    }

    public boolean isWebApp() {
        // False when no app is selected; the type is compared ignoring case and a null type
        // throws.
        return selectedApp != null ? selectedApp.getType().equalsIgnoreCase("web") : false;
    }

    public void setLastUrl(String lastUrl) {
        this.lastUrl = lastUrl;
    }

    public String getWebPackage() {
        return webPackage;
    }

    public void setWebPackage(String webPackage) {
        this.webPackage = webPackage;
    }

    public String resolveUrl(String url) {
        try {
            com.lordatra.smi.internal.SmiManager smiCore = com.lordatra.smi.internal.SmiManager.getInstance();

            SmiManager.getInstance().setAutoRefresh(true);
            // Turns auto refresh on and sends the URL tagged with the current app id.
            SmiResult result = SmiManager.getInstance().connect(smiCore.getApiKey(), smiCore.getContext(),
                    url, "", "", currentAppId);
            url = result.getUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On any failure, including a null result, the input URL is returned unchanged.
        return url;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public List<AppModel> getAppList() {
        //in-memory
        if (appList == null) {
            //from persisted items
            appList = AppItemCache.loadAppItems();
        }
        // Loaded from the persisted cache only while the in-memory list is null.
        return appList;
    }

    public void setAppList(List<AppModel> list) {
        //in-memory
        appList = list;
        //encrypted to preferences
        String serialized = new Gson().toJson(list);
        AesCipher cipher = AesCipher.getInstance();
        try {
            // An encryption or save failure is only printed; the in-memory list is already
            // replaced.
            SharedPreferencesHelper.putString("freeZoneAppItems", cipher.encrypt(serialized));
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> pkgList = new ArrayList<String>();
        for (AppModel app : list) {
            pkgList.add(app.getAppId());
        }

        // The core is limited to the ids of the apps in the new list.
        SmiManager.getInstance().setAllowedPackages(pkgList);
    }

    public String getWebLink() {
        return webLink;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public String getUserLabel() {
        return userLabel;
    }

    public void setUserLimitCallback(SmiResultListener listener) {
        userLimitCallback = listener;
    }
}
