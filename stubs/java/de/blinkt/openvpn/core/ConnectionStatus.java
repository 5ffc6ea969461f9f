/*
 * Stand-in for the VPN library's connection levels (the tunnel itself is not rebuilt here).
 */
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}
