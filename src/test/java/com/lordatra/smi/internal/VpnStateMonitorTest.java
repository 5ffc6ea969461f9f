package com.lordatra.smi.internal;

import static org.junit.Assert.assertEquals;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.retry.ActivityHelper.AlertType;
import com.lordatra.smi.retry.SdStatusMessages;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VpnStateMonitorTest {

    @Test
    public void messagingTypeGivesAlertType() {
        assertEquals(AlertType.NOTIFICATION, VpnStateMonitor.toDisplayMode(MessagingType.NOTIFICATION));
        assertEquals(AlertType.POPUP, VpnStateMonitor.toDisplayMode(MessagingType.POPUP));
        assertEquals(AlertType.BOTH, VpnStateMonitor.toDisplayMode(MessagingType.BOTH));
        assertEquals(AlertType.NONE, VpnStateMonitor.toDisplayMode(MessagingType.NONE));
    }

    @Test
    public void sdStateFollowsTunnelLevel() {
        SmiManager sdk = SmiManager.getInstance();
        sdk.configure("key", RuntimeEnvironment.getApplication(), 0, MessagingType.NONE, false);
        List<SmiResult> results = new CopyOnWriteArrayList<>();
        sdk.addListener(results::add);
        VpnStatus.addStateListener(VpnStateMonitor.getInstance());
        tunnel(ConnectionStatus.LEVEL_NOTCONNECTED);

        tunnel(ConnectionStatus.LEVEL_CONNECTED);
        assertEquals(SdState.SD_AVAILABLE, sdk.getState());
        // A drop after a limit was saved ends SD at once.
        sdk.saveStatusCode(12);
        tunnel(ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals(SdState.SD_NOT_AVAILABLE, sdk.getState());

        // A smooth drop only records the status; a second report stops SD for an unknown reason.
        VpnStateMonitor.getInstance().setVpnNames(null, "profile");
        tunnel(ConnectionStatus.LEVEL_CONNECTED);
        tunnel(ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals(SdState.SD_AVAILABLE, sdk.getState());
        assertEquals(SdState.SD_NOT_AVAILABLE.getStatusCode(), SdStatusMessages.getStatusCode());
        tunnel(ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals(SdState.SD_NOT_AVAILABLE, sdk.getState());
        assertEquals(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN, results.get(results.size() - 1).getSdReason());
    }

    private static void tunnel(ConnectionStatus level) {
        VpnStatus.updateStateString(level.name(), "", level);
    }
}
