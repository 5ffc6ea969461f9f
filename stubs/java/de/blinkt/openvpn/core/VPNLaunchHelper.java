/*
 * Stand-in for the VPN library's launcher (the tunnel is not rebuilt here): starting a profile
 * records the tunnel as connected and tells the listeners.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {

    public static void startOpenVpn(VpnProfile profile, Context context) {
        VpnStatus.logInfo("Starting " + profile.mName);
        VpnStatus.updateStateString("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED);
    }
}
