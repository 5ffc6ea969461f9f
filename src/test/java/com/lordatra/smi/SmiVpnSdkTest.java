package com.lordatra.smi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lordatra.freezone.interfaces.SdStateListener;
import com.lordatra.smi.internal.MessagingType;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.internal.VpnStateMonitor;
import com.lordatra.smi.retry.ActivityHelper;
import com.lordatra.smi.ui.VpnPermissionActivity;
import com.lordatra.smi.wrapper.SmiVPNHandler;
import com.lordatra.smi.wrapper.VpnProfileProvider;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDK's facade as a host app calls it, with the stand-in VPN tunnel. */
@RunWith(RobolectricTestRunner.class)
public class SmiVpnSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<SmiResult> results = new CopyOnWriteArrayList<>();

    @Before
    public void init() {
        VpnStatus.updateStateString("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        SmiVpnSdk.initSponsoredData("key", app, android.R.drawable.stat_notify_sync, MessagingType.POPUP, true);
        SmiManager.getInstance().addListener(results::add);
        // A process has one Application; Robolectric makes one per test while the SDK keeps its tracker.
        ActivityLifecycleTracker tracker = SmiManager.getInstance().getLifecycleCallbacks();
        app.unregisterActivityLifecycleCallbacks(tracker);
        app.registerActivityLifecycleCallbacks(tracker);
    }

    @Test
    public void startSponsoredDataOnWifiGivesWifi() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SmiVpnSdk.startSponsoredData();
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(SdState.WIFI, results.get(0).getSdState());
        assertEquals(SdState.WIFI, SmiVpnSdk.getCurrentSdState());
    }

    @Test
    public void vpnPermissionAcceptedWhenPrepareNeedsNothing() {
        ShadowVpnService.setPrepareResult(new Intent());
        assertFalse(SmiVpnSdk.isVpnPermissionAccepted());
        ShadowVpnService.setPrepareResult(null);
        assertTrue(SmiVpnSdk.isVpnPermissionAccepted());
    }

    /** Permission screen, tunnel start through SmiVPNHandler, SD state and health, then stop SD. */
    @Test
    public void permissionStartsTunnelAndStopSponsoredDataStopsIt() throws Exception {
        ShadowVpnService.setPrepareResult(new Intent("prepare"));
        VpnProfileProvider.getInstance().addProfile(new VpnProfile());
        List<String> screen = new CopyOnWriteArrayList<>();
        VpnStateMonitor.getInstance().setConnectionListener(new SdStateListener() {
            public void onSdAvailable() { screen.add("available"); }
            public void onSdUnavailable() { screen.add("unavailable"); }
        });
        ActivityController<VpnPermissionActivity> controller =
                Robolectric.buildActivity(VpnPermissionActivity.class).create().start().resume();
        Activity activity = controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("prepare", asked.getAction());

        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SmiVPNHandler.class.getName(), start.getComponent().getClassName());
        SmiVPNHandler starter = Robolectric.buildService(SmiVPNHandler.class, start).create().get();
        try {
            starter.onHandleIntent(start);
        } catch (NullPointerException e) {
            // The SD-available alert's usage figures stop at AnalyticsReporter (hidden alarm service name).
        }
        assertTrue(VpnStatus.isVPNConnected());
        assertEquals(SdState.SD_AVAILABLE, SmiVpnSdk.getCurrentSdState());
        assertEquals(2, SmiVpnSdk.vpnHealthCheck());
        assertEquals("[available]", screen.toString());

        SmiVpnSdk.stopSponsoredData();
        assertEquals(SdState.SD_NOT_AVAILABLE, SmiVpnSdk.getCurrentSdState());
        Intent stop = shadowOf(app).getNextStartedService();
        OpenVPNService tunnel = Robolectric.setupService(OpenVPNService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVPNService.class), tunnel.onBind(null));
        SmiVPNHandler handler = Robolectric.buildService(SmiVPNHandler.class, stop).create().get();
        Thread worker = new Thread(() -> handler.onHandleIntent(stop));
        worker.start();
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(20);
        }
        assertFalse(VpnStatus.isVPNConnected());
        assertEquals(0, SmiVpnSdk.vpnHealthCheck());
        assertEquals("[available, unavailable]", screen.toString());
        VpnStateMonitor.getInstance().clearConnectionListener();
    }

    @Test
    public void deniedPermissionStopsSponsoredData() {
        ShadowVpnService.setPrepareResult(new Intent("prepare"));
        VpnPermissionActivity activity = Robolectric.buildActivity(VpnPermissionActivity.class).create().start().resume().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(SdReason.SD_NOT_AVAILABLE_VPN_PERMISSION_CANCELLED, results.get(0).getSdReason());
        assertEquals(SdState.SD_NOT_AVAILABLE, SmiVpnSdk.getCurrentSdState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pendingPermissionOpensPermissionScreenOnResume() {
        ActivityLifecycleTracker.permissionPending = true;
        Activity host = Robolectric.buildActivity(Activity.class).create().start().resume().get();
        assertEquals(VpnPermissionActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ActivityLifecycleTracker.permissionPending);
    }

    @Test
    public void removeNotificationCancelsTheShownAlert() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityHelper.showAlert(app, ActivityHelper.AlertType.NOTIFICATION, 3);
        assertEquals(1, shadowOf(manager).size());
        SmiVpnSdk.removeNotification();
        assertEquals(0, shadowOf(manager).size());
    }
}
