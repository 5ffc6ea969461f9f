/*
 * Turns OpenVPN connection status reports into SD availability changes in SmiManager, listener
 * callbacks and user alerts. updateState is the entry point and compares each new status with two
 * static fields. previousState holds the last status seen at any level and drives the listener
 * callbacks. handledState holds the last settled level, CONNECTED or NOTCONNECTED, and drives
 * state changes, alerts and profile-switch checks. checkSdAvailability reads the same
 * handledState, and setVpnNames supplies the names that isProfileChanged compares when a
 * connection drops.
 */
package com.lordatra.smi.internal;

import android.app.Activity;
import android.util.Log;

import com.lordatra.freezone.interfaces.SdStateListener;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.retry.ActivityHelper;
import com.lordatra.smi.retry.SdStatusMessages;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * A single shared instance is registered with VpnStatus, and its listeners and VPN names are per
 * instance. The connection levels it tracks are static, so they are shared by every caller.
 */
public final class VpnStateMonitor implements VpnStatus.StateListener {

    /**
     * Created lazily on the first getInstance call and kept for the life of the class.
     */
    private static VpnStateMonitor instance = null;

    // Encoded string table and key used by decodeString
    private static char[] encodedChars;
    private static long stringKey;

    /**
     * Only ever holds CONNECTED or NOTCONNECTED, because it starts as NOTCONNECTED and updateState
     * assigns it only those two levels. Intermediate levels such as connecting therefore never
     * break a settled transition.
     */
    private static ConnectionStatus handledState;
    /**
     * Updated on every updateState call after the callbacks run, so it can hold any level.
     */
    private static ConnectionStatus previousState;

    private SdStateListener connectionListener;
    private DisconnectListener disconnectListener;
    private String configuredVpnName;
    private String connectedVpnName;

    static {
        initStrings();
        // Both start as NOTCONNECTED, so the first CONNECTED report counts as a transition, fires
        // onSdAvailable and runs the activation branch.
        previousState = handledState = ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    private VpnStateMonitor() {
    }

    /**
     * Runs from the static initializer and sets the key and table that decodeString reads.
     */
    public static void initStrings() {
        stringKey = -41788208252604685L;
        encodedChars = new char[417];
    }

    public static VpnStateMonitor getInstance() {
        if (instance == null) {
            instance = new VpnStateMonitor();
        }
        return instance;
    }

    /**
     * The exception handler only prints the error, so a failing isBlocked is treated as not
     * blocked and the check continues. The alert goes to the resumed activity, which may be null.
     */
    public static void checkSdAvailability() {
        // Only when VPN is not connected
        if (handledState != ConnectionStatus.LEVEL_NOTCONNECTED) {
            return;
        }

        try {
            // Skip if blocked
            if (DeviceUtils.isBlocked()) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // SD was available, notify that it is not available anymore
        if (SmiManager.getInstance().getLastState() == SdState.SD_AVAILABLE) {
            decodeString(21, '\0', 0).intern();
            decodeString(19, '\uc0b1', 295).intern();
            ActivityHelper.showAlert(SmiManager.getInstance().getLifecycleCallbacks().getResumedActivity(),
                    toDisplayMode(SmiManager.getInstance().getMessagingType()),
                    SdState.SD_NOT_AVAILABLE.getStatusCode());
        }
    }

    public static ConnectionStatus getPreviousState() {
        return previousState;
    }

    /**
     * Maps each messaging type to the alert type of the same name, and NONE or any other value
     * gives NONE. A null argument throws NullPointerException from the switch.
     */
    public static ActivityHelper.AlertType toDisplayMode(MessagingType messagingType) {
        switch (messagingType) {
            case NOTIFICATION:
                return ActivityHelper.AlertType.NOTIFICATION;
            case POPUP:
                return ActivityHelper.AlertType.POPUP;
            case BOTH:
                return ActivityHelper.AlertType.BOTH;
            case NONE:
            default:
                return ActivityHelper.AlertType.NONE;
        }
    }

    // Decodes a string from the encoded table
    private static String decodeString(int length, char key, int offset) {
        // Each output char is the table char at offset + i XORed with i * stringKey and with key,
        // narrowed to 16 bits. For i = 0 the product is 0, so the result is just the table char
        // XORed with key. offset + length must not exceed 417, or the loop throws
        // ArrayIndexOutOfBoundsException.
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Sets listener to be invoked when sd availability is changed
     *
     * @param connectionListener nullable listener
     */
    public final void setConnectionListener(final SdStateListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * Sets disconnect listener to be invoked when openvpn status changes from connected -> notconnected ONLY
     *
     * @param disconnectListener nullable listener
     */
    public final void setDisconnectListener(final DisconnectListener disconnectListener) {
        this.disconnectListener = disconnectListener;
    }

    /**
     * Sets vpn names: the currently configured profile name and the connected profile name.
     *
     * @param name             configured profile name
     * @param connectedVpnName connected profile name
     */
    public final void setVpnNames(final String name, final String connectedVpnName) {
        decodeString(21, '\0', 0).intern();
        decodeString(32, '\0', 314).intern();
        decodeString(7, '\u1f12', 346).intern();
        // These names are read only by isProfileChanged during the profile-switch check in
        // updateState.
        this.configuredVpnName = name;
        this.connectedVpnName = connectedVpnName;
    }

    /**
     * Clears vpn state listener
     */
    public final void clearConnectionListener() {
        this.connectionListener = null;
    }

    @Override
    public final void updateState(final String state, final String msg, final int resid, final ConnectionStatus connectionStatus) {
        String tag = decodeString(21, '\0', 0).intern();
        Log.i(tag, decodeString(19, '\0', 21).intern() + connectionStatus);
        SmiManager smiManager = SmiManager.getInstance();

        // Logs only when the level differs from the last one seen, so repeated reports are not
        // logged.
        if (connectionStatus != previousState) {
            SmiManager.getInstance().logMessage(decodeString(8, '\0', 40).intern() + state
                    + decodeString(14, '\0', 48).intern() + connectionStatus);
        }

        if (disconnectListener != null) {

            // Fires on the first report after CONNECTED at any other level, such as connecting. A
            // later connecting to NOTCONNECTED report does not fire again, because previousState
            // is no longer CONNECTED.
            if (previousState == ConnectionStatus.LEVEL_CONNECTED && connectionStatus != ConnectionStatus.LEVEL_CONNECTED) {
                disconnectListener.onVpnDisconnected();
            }
        }

        if (connectionListener != null) {
            if (previousState == ConnectionStatus.LEVEL_CONNECTED &&
                    connectionStatus != ConnectionStatus.LEVEL_CONNECTED) {
                connectionListener.onSdUnavailable();
            }
            if (previousState != ConnectionStatus.LEVEL_CONNECTED
                    && connectionStatus == ConnectionStatus.LEVEL_CONNECTED) {
                connectionListener.onSdAvailable();
            }
        }

        // Updated before the branches below, which is why they compare against handledState rather
        // than previousState.
        previousState = connectionStatus;
        decodeString(22, '\0', 62).intern();
        decodeString(28, '\ud711', 84).intern();
        // The activity may be null and is passed to showAlert unchanged.
        Activity activity = smiManager.getLifecycleCallbacks().getResumedActivity();

        if (activity == null) {
            decodeString(21, '\ub0d0', 112).intern();
        }

        // In case of connection restored display notification about SD activated state
        if (handledState != ConnectionStatus.LEVEL_CONNECTED && connectionStatus == ConnectionStatus.LEVEL_CONNECTED) {
            // Vpn connected, SD is activated
            smiManager.saveLastState();
            // saveLastState runs before setState, and getLastState is read afterwards to pick the
            // alert mode. If it reports SD_AVAILABLE, only a notification is shown; otherwise the
            // configured messaging type decides.
            smiManager.setState(SdState.SD_AVAILABLE);
            smiManager.startSd();

            smiManager.clearStatus();

            ActivityHelper.AlertType displayMode;

            if (SmiManager.getInstance().getLastState() == SdState.SD_AVAILABLE) {
                decodeString(35, '\udd39', 133).intern();
                displayMode = ActivityHelper.AlertType.NOTIFICATION;
            } else {
                displayMode = toDisplayMode(SmiManager.getInstance().getMessagingType());
            }
            ActivityHelper.showAlert(activity, displayMode, SdState.SD_AVAILABLE.getStatusCode());

        } else if (handledState != ConnectionStatus.LEVEL_NOTCONNECTED
                && connectionStatus == ConnectionStatus.LEVEL_NOTCONNECTED) {
            try {
                // Since handledState is either CONNECTED or NOTCONNECTED, this branch means a drop
                // from a settled connection. In smooth mode only the status code is recorded and
                // the state is left unchanged. Otherwise the state becomes SD_NOT_AVAILABLE, and
                // an alert is shown only when isSupported returns false.
                if (!DeviceUtils.isBlocked()) {
                    decodeString(6, '\u86f8', 168).intern();
                    if (SmiManager.getInstance().isSmooth()) {
                        decodeString(34, '\u249b', 174).intern();
                        SdStatusMessages.setStatusCode(SdState.SD_NOT_AVAILABLE.getStatusCode());
                    } else {
                        decodeString(16, '\u957d', 208).intern();
                        smiManager.saveLastState();
                        smiManager.setState(SdState.SD_NOT_AVAILABLE);

                        if (!DeviceUtils.isSupported())
                            ActivityHelper.showAlert(activity, toDisplayMode(SmiManager.getInstance().getMessagingType()), SdState.SD_NOT_AVAILABLE.getStatusCode());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (handledState == ConnectionStatus.LEVEL_NOTCONNECTED
                && connectionStatus == ConnectionStatus.LEVEL_NOTCONNECTED) {
            try {
                // Handles a repeated NOTCONNECTED report while already settled as not connected.
                // The alert and the stop happen only when getLastState reports SD_AVAILABLE after
                // the save.
                if (!DeviceUtils.isBlocked()) {
                    smiManager.saveLastState();
                    smiManager.setState(SdState.SD_NOT_AVAILABLE);
                    if (smiManager.getLastState() == SdState.SD_AVAILABLE) {
                        ActivityHelper.showAlert(activity, toDisplayMode(smiManager.getMessagingType()), SdState.SD_NOT_AVAILABLE.getStatusCode());
                        // Stop SD
                        smiManager.stopWithReason(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Check profile switch
        if (handledState == ConnectionStatus.LEVEL_CONNECTED
                && connectionStatus == ConnectionStatus.LEVEL_NOTCONNECTED
                && smiManager.getState() == SdState.SD_AVAILABLE
                && !smiManager.isReady()
                && isProfileChanged()) {
            // Runs only when a settled connection drops while the state is still SD_AVAILABLE,
            // SmiManager is not ready and the profile names differ. Managed devices skip the VPN
            // state check.
            if (!DeviceUtils.isManaged()) {
                decodeString(17, '\0', 224).intern();
                smiManager.checkVpnState();
            }
        } else if (handledState == ConnectionStatus.LEVEL_CONNECTED && connectionStatus == ConnectionStatus.LEVEL_NOTCONNECTED && SmiLogListener.getInstance().isReady()) {
            decodeString(42, '\uf351', 241).intern();
            // Reached on the same drop when the log listener reports ready. The listener is reset
            // whether or not the device is managed.
            if (!DeviceUtils.isManaged()) {
                smiManager.checkVpnState();
            }
            SmiLogListener.getInstance().reset();
        }
        if (connectionStatus == ConnectionStatus.LEVEL_CONNECTED || connectionStatus == ConnectionStatus.LEVEL_NOTCONNECTED) {
            // Only settled levels are recorded, so intermediate reports leave handledState
            // unchanged.
            handledState = connectionStatus;
            Log.i(tag, decodeString(12, '\u930e', 283).intern() + handledState);
        }
    }

    @Override
    public final void setConnectedVPN(final String connectedVpn) {
    }

    /**
     * Callback fired from updateState on the first report after CONNECTED at any other level.
     */
    public interface DisconnectListener {
        void onVpnDisconnected();
    }

    private boolean isProfileChanged() {
        // Returns true when connectedVpnName is null, or when it differs from configuredVpnName
        // ignoring case. For example, "Home" and "home" give false. A non-null connected name with
        // a null configured name gives true, because equalsIgnoreCase(null) is false.
        boolean profileChanged = false;
        if (connectedVpnName == null) {
            decodeString(21, '\0', 0).intern();
            decodeString(17, '\0', 353).intern();
            profileChanged = true;
        }
        if (connectedVpnName != null && !connectedVpnName.equalsIgnoreCase(configuredVpnName)) {
            decodeString(21, '\0', 0).intern();
            decodeString(21, '\udb85', 370).intern();
            profileChanged = true;
        }
        decodeString(21, '\0', 0).intern();
        decodeString(26, '\uea69', 391).intern();
        return profileChanged;
    }
}
