/*
 * Stand-in for the VPN library's service interface (the tunnel is not rebuilt here): the binder of
 * OpenVPNService, handed back as it is.
 */
package de.blinkt.openvpn.core;

import android.os.IBinder;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal {

    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IOpenVPNServiceInternal {
        public static IOpenVPNServiceInternal asInterface(IBinder binder) {
            return binder instanceof IOpenVPNServiceInternal ? (IOpenVPNServiceInternal) binder : null;
        }
    }
}
