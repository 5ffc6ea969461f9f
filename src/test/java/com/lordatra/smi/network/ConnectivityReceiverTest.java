package com.lordatra.smi.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.config.ReAuthTimerTask;
import com.lordatra.smi.internal.MessagingType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

    /**
     * SmiManager registers one ConnectivityReceiver however often it is asked, and a broadcast of the
     * action it registered reaches it. The receiver then asks for its system service by a hidden
     * name, gets none and returns before it reaches the handlers, so nothing counts as connected.
     */
    @Test
    public void aConnectivityBroadcastReachesTheOneReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        SmiManager.getInstance().setContext(app);
        SmiManager.getInstance().registerNetworkReceiver();
        SmiManager.getInstance().registerNetworkReceiver();
        List<ShadowApplication.Wrapper> receivers = shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof ConnectivityReceiver).collect(Collectors.toList());
        assertEquals(1, receivers.size());

        Intent change = new Intent(receivers.get(0).intentFilter.getAction(0));
        assertEquals(receivers.get(0).broadcastReceiver, shadowOf(app).getReceiversForIntent(change).get(0));
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ConnectivityReceiver.isConnected());
    }

    @Test
    public void theReAuthTaskStartsTheServiceWithTheReAuthAction() {
        Application app = RuntimeEnvironment.getApplication();
        SmiManager.getInstance().setContext(app);
        new ReAuthTimerTask(app).run();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SmiIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.lordatra.smi.action.REAUTH", started.getAction());
    }

    /**
     * The first move to the mobile network after start is a switch like one from Wi-Fi: with the
     * tunnel stopped and no web screen shown, it reconnects nothing.
     */
    @Test
    public void theFirstMobileEventAfterStartIsHandledAsASwitch() {
        com.lordatra.smi.internal.SmiManager sdk = com.lordatra.smi.internal.SmiManager.getInstance();
        sdk.configure("key", RuntimeEnvironment.getApplication(), -1, MessagingType.NOTIFICATION, true);
        sdk.setState(SdState.SD_AVAILABLE);
        DeviceUtils.isEnabled = true;
        new ServiceStateHandler().onResult(ConnectionEvent.CELLULAR);
        assertNull(sdk.getVpnName());
    }

    /** The receiver records the mobile network's type by the name of its telephony constant. */
    @Test
    public void mobileNetworkTypesAreNamedByTheirTelephonyConstant() {
        assertEquals("GPRS", DeviceUtils.toNetworkName(TelephonyManager.NETWORK_TYPE_GPRS));
        assertEquals("LTE", DeviceUtils.toNetworkName(TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals("UNKNOWN", DeviceUtils.toNetworkName(-1));
    }
}
