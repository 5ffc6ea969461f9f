package com.lordatra.smi.wrapper;

import de.blinkt.openvpn.VpnProfile;

/**
 * Keeps the VPN profile that the profile thread built, for the VPN service to start.
 */
public final class VpnProfileProvider {

    private static VpnProfileProvider instance;

    private VpnProfile profile;

    private VpnProfileProvider() {
    }

    public static synchronized VpnProfileProvider getInstance() {
        if (instance == null) {
            instance = new VpnProfileProvider();
        }
        return instance;
    }

    public VpnProfile getProfile() {
        return profile;
    }

    public void addProfile(VpnProfile profile) {
        this.profile = profile;
    }
}
