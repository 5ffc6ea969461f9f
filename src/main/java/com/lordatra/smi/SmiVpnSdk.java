package com.lordatra.smi;

import android.content.Context;

import com.lordatra.smi.internal.MessagingType;
import com.lordatra.smi.internal.SmiManager;
import com.lordatra.smi.internal.VpnType;
import com.lordatra.smi.retry.ActivityHelper;
import com.cipher.block.CharScrambler;

/**
 * Public entry points of the Sponsored Data SDK.
 */
public class SmiVpnSdk {

    // seedA and seedB only drive the branch conditions below
    private static int seedA = 1;
    private static int[] keyBuffer;
    public static final String TAG;
    private static int seedB;

    static {
        initKeyBuffer();
        TAG = decodeString(new int[]{0, 0, 0, 0}, 5).intern() + SmiVpnSdk.class.getCanonicalName();
        seedB = (seedA + 91) % 128;
    }

    private static String decodeString(int[] codes, int seed) {
        seedA = (seedB + 83) % 128;
        char[] resultChars;
        char[] decodedChars;
        int[] key;
        int i;
        if ((seedA % 2) == 0) {
            resultChars = new char[4];
            decodedChars = new char[codes.length * 1];
            key = keyBuffer.clone();
            i = 1;
        } else {
            resultChars = new char[4];
            decodedChars = new char[codes.length << 1];
            key = keyBuffer.clone();
            i = 0;
        }
        while ((i < codes.length ? (char) 1 : (char) 7) == 1) {
            seedA = ((seedB + 67) % 128);
            resultChars[0] = (char) (codes[i] >> 16);
            resultChars[1] = (char) codes[i];
            resultChars[2] = (char) (codes[i + 1] >> 16);
            resultChars[3] = (char) codes[i + 1];
            CharScrambler.transform(resultChars, key, false);
            decodedChars[i << 1] = resultChars[0];
            decodedChars[(i << 1) + 1] = resultChars[1];
            decodedChars[(i << 1) + 2] = resultChars[2];
            decodedChars[(i << 1) + 3] = resultChars[3];
            i += 2;
            seedB = (seedA + 25) % 128;
        }
        return new String(decodedChars, 0, seed);
    }

    public static void initKeyBuffer() {
        keyBuffer = new int[]{};
    }

    /**
     * Return the current Sponsored Data state
     *
     * @return Current Sponsored Data state
     */
    public static SdState getCurrentSdState() {
        seedB = ((seedA + 71) % 128);
        SdState state = SmiManager.getInstance().getState();

        seedA = ((seedB + 115) % 128);
        return (state);
    }

    /**
     * Initialise Sponsored Data
     *
     * @param apiKey          The SDK's API key
     * @param ctx             Application Context
     * @param notificationIcon Resource id of the notification icon
     * @param messagingType   Messaging type
     * @param isAutoReconnect Whether to reconnect automatically
     */
    public static void initSponsoredData(String apiKey, Context ctx,
                                         int notificationIcon, MessagingType messagingType,
                                         boolean isAutoReconnect) {
        seedB = ((seedA + 19) % 128);
        SmiManager.getInstance().configure(apiKey, ctx,
                notificationIcon, messagingType, isAutoReconnect);
        seedA = ((seedB + 117) % 128);
    }

    /**
     * Initialise Sponsored Data
     *
     * @param apiKey        The SDK's API key
     * @param ctx           Application Context
     * @param notificationIcon Resource id of the notification icon
     * @param messagingType Messaging type
     */
    public static void initSponsoredData(String apiKey, Context ctx,
                                         int notificationIcon, MessagingType messagingType) {
        seedA = ((seedB + 5) % 128);
        if ((seedA % 2) != 0) {
            SmiManager.getInstance().configure(apiKey, ctx,
                    notificationIcon, messagingType, VpnType.IN_APP);
            return;
        }
        SmiManager.getInstance().configure(apiKey, ctx,
                notificationIcon, messagingType, VpnType.IN_APP);
        throw null;
    }

    /**
     * Check if device granted using VPN service
     *
     * @return true if VPN granted
     */
    public static boolean isVpnPermissionAccepted() {
        seedA = ((seedB + 57) % 128);
        if ((seedA % 2) != 0) {
            boolean prepared = SmiManager.getInstance().isVpnPrepared();
            seedB = ((seedA + 17) % 128);
            if ((seedB % 2) == 0) {
                return prepared;
            }
            throw null;
        }
        SmiManager.getInstance().isVpnPrepared();
        throw null;
    }

    /**
     * Remove active notification
     */
    public static void removeNotification() {
        seedB = ((seedA + 57) % 128);
        ActivityHelper.trackActivity(SmiManager.getInstance().getContext());
        seedB = ((seedA + 39) % 128);
    }

    /**
     * Start the Proxy
     */
    public static void startProxy() {
        seedA = ((seedB + 55) % 128);
        SmiManager.getInstance().startSdService();
        seedB = ((seedA + 83) % 128);
        if ((seedB % 2) != 0) {
            int i = 39 / 0;
        }
    }

    /**
     * Start Sponsored Data
     */
    public static void startSponsoredData() {
        seedB = ((seedA + 19) % 128);
        SmiManager.getInstance().connectLastApp();
        seedB = ((seedA + 71) % 128);
        if ((seedB % 2) != 0) {
            throw null;
        }
    }

    /**
     * Stop Sponsored Data
     */
    public static void stopSponsoredData() {
        seedB = ((seedA + 21) % 128);
        if ((seedB % 2) == 0) {
            SmiManager.getInstance().stopSd();
            seedA = ((seedB + 93) % 128);
            return;
        }
        SmiManager.getInstance().stopSd();
        throw null;
    }

    /**
     * Stop the Proxy
     */
    public static void stopProxy() {
        seedB = ((seedA + 107) % 128);
        SmiManager.stopSdService();
        seedA = ((seedB + 61) % 128);
    }

    /**
     * Return the health of the VPN connection
     *
     * @return Current VPN connection state
     */
    public static int vpnHealthCheck() {
        seedA = ((seedB + 111) % 128);
        if ((seedA % 2) == 0) {
            SmiManager.getConnectionState();
            throw null;
        }
        return SmiManager.getConnectionState();
    }
}
