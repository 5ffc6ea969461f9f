package com.lordatra.smi;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.net.PortPool;
import com.lordatra.smi.usage.AnalyticsReporter;

import java.io.IOException;

/**
 * The SDK's background service: sends the usage report, re-authenticates the session, and runs the
 * config sync for any other action it is started with (SmiManager.startService, the SDK's startProxy), then
 * starts the local proxy on the session. init keeps the SDK key it works with.
 */
public class SmiIntentService extends IntentService {

    static final String ACTION_SEND_ANALYTICS = "com.lordatra.smi.action.SEND_ANALYTICS";
    static final String ACTION_REAUTH = "com.lordatra.smi.action.REAUTH";

    private static String sdkKey = "";
    private static String envId = "";
    private static PortPool proxy;

    public SmiIntentService() {
        super("SmiIntentService");
    }

    public static void init(String clientId, String envId) {
        sdkKey = clientId != null ? clientId : "";
        SmiIntentService.envId = envId != null ? envId : "";
    }

    /** The engine's form: the key and the activity that starts sponsored data. */
    public static void init(String apiKey, Object unused, Activity activity, int notificationIcon, boolean retry, Object extra,
                            Object listener) {
        init(apiKey, envId);
        DeviceUtils.init(activity);
    }

    public static String getSdkKey() {
        return sdkKey;
    }

    public static void startSmiService(Intent intent) {
        Context context = SmiManager.getInstance().getContext();
        if (context != null) {
            context.startService(intent);
        }
    }

    public static Intent getAnalyticsSendIntent() {
        return new Intent(SmiManager.getInstance().getContext(), SmiIntentService.class)
                .setAction(ACTION_SEND_ANALYTICS);
    }

    public static void sendAnalyticsIntent() {
        startSmiService(getAnalyticsSendIntent());
    }

    public static void sendReAuthEventIntent() {
        startSmiService(new Intent(SmiManager.getInstance().getContext(), SmiIntentService.class)
                .setAction(ACTION_REAUTH));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_SEND_ANALYTICS.equals(intent.getAction())) {
            AnalyticsReporter.getInstance().getSessionTimer().runSendCycle();
        } else if (ACTION_REAUTH.equals(intent.getAction())) {
            SmiManager.getInstance().connect(sdkKey, this, SmiManager.getInstance().getPackageName());
        } else {
            DeviceUtils.start(this, SmiManager.getInstance().getPackageName());
            startProxy();
        }
    }

    private void startProxy() {
        if (proxy != null) {
            return;
        }
        try {
            DeviceUtils session = DeviceUtils.createSession(this, "", envId, sdkKey, false,
                    SmiManager.getInstance().getPackageName());
            proxy = new PortPool();
            proxy.open();
            proxy.configure(session);
            proxy.start();
        } catch (IOException e) {
            // no session: the next start action tries again
        }
    }
}
