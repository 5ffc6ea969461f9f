/*
 * Stand-in for the VPN library's profile (the VPN tunnel is a device-level host, not rebuilt here):
 * only the fields the SDK sets on a profile it builds.
 */
package de.blinkt.openvpn;

import java.util.HashSet;

public class VpnProfile {
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed = true;
    public String mName;
}
