/*
 * Starts and stops an OpenVPN connection from a background IntentService that other code reaches
 * through the intents from getStartIntent and getStopIntent, launched by startSmiService. A start
 * request checks device support and hands a profile to VPNLaunchHelper. A stop request binds to
 * OpenVPNService, and the inner ServiceConnection calls stopVPN and unbinds. Meanwhile the worker
 * thread polls the shared serviceBound flag until the callback clears it or an attempt limit is
 * reached. Log tags, actions and channel ids all come from decodeText, so a producer and a
 * consumer of an action must use the same arguments.
 */
package com.lordatra.smi.wrapper;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lordatra.smi.R;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.SmiVpnSdk;
import com.lordatra.smi.internal.VpnStateMonitor;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

public class SmiVPNHandler extends IntentService {
    private static final String START_VPN = "";
    private static final String TAG = "";
    private static final String STOP_VPN = "";
    /**
     * True from a successful bindService until the connection callback has stopped the VPN and
     * unbound. It is written on the main thread by the ServiceConnection and polled on the
     * IntentService worker thread, so it is only touched through the synchronized accessors below.
     */
    private boolean serviceBound = false;
    /**
     * Static counters advanced by most methods in this class, always reduced with % 128 so they
     * stay in 0..127.
     */
    private static int stateIndex = 1;
    private static int sequenceState;
    /**
     * Seed and character table read only by decodeText.
     */
    private static long xorSeed = -1501761554585104022L;
    private static char[] keyChars = new char[399];

    public SmiVPNHandler() {
        // The IntentService worker thread name is taken from decodeText.
        super(decodeText(13, '\ud463', 0).intern());
    }

    public static Intent getStartIntent(Context context) {
        decodeText(18, '\ua3e9', 13).intern();
        decodeText(21, '\0', 267).intern();
        Intent intent = new Intent(context, SmiVPNHandler.class);
        // Same arguments as the action that onHandleIntent compares against for the start branch;
        // changing one without the other makes start requests fall through.
        intent.setAction(decodeText(11, '\0', 115).intern());
        int i = stateIndex + 101;
        sequenceState = i % 128;
        return intent;
    }

    public static Intent getStopIntent(Context context) {
        decodeText(18, '\ua3e9', 13).intern();
        decodeText(20, '\0', 288).intern();
        Intent intent = new Intent(context, SmiVPNHandler.class);
        // Must match the stop action compared in onHandleIntent, which uses the identical
        // decodeText arguments.
        intent.setAction(decodeText(10, '\u9b17', 144).intern());
        int i = sequenceState + 85;
        stateIndex = i % 128;
        if (!(i % 2 == 0)) {

            return intent;
        }
        throw null;
    }

    /**
     * Synchronized on this instance so the worker thread's reads see writes made by the connection
     * callback on the main thread.
     */
    private synchronized boolean getServiceBound() {
        int i = stateIndex + 33;
        int state = i % 128;
        sequenceState = state;
        boolean bound = this.serviceBound;
        if (i % 2 != 0) {
            int trap = 11 / 0;
        }
        int cursor = state + 59;
        stateIndex = cursor % 128;
        return bound;
    }

    private synchronized void setServiceBound(boolean serviceBound) {
        int cursor = stateIndex + 69;
        int state = cursor % 128;
        sequenceState = state;
        if ((cursor % 2 != 0 ? 86 : 90) != 90) {
            this.serviceBound = serviceBound;
            throw null;
        }
        this.serviceBound = serviceBound;
        state += 115;
        stateIndex = state % 128;
        if (!(state % 2 == 0)) {
            return;
        }
        throw null;
    }

    public static void startSmiService(Context context, Intent intent) {
        int i = stateIndex + 83;
        sequenceState = i % 128;
        int parity = i % 2;
        decodeText(18, '\ua3e9', 13).intern();
        decodeText(22, '\0', 308).intern();
        // On API 26 and above a background app must use startForegroundService. The service then
        // has to call startForeground shortly after, which onCreate does. Older releases use plain
        // startService.
        if ((Build.VERSION.SDK_INT >= 26 ? (char) 0 : 1) != 0) {
            context.startService(intent);
            int cursor = sequenceState + 59;
            stateIndex = cursor % 128;
            if ((cursor % 2 == 0 ? '#' : '!') != '!') {
                int trap = 57 / 0;
                return;
            }
            return;
        }
        context.startForegroundService(intent);
    }

    // Decodes an obfuscated string from keyChars.
    private static String decodeText(int length, char key, int offset) {
        // Each output char is keyChars[offset + index] XOR the low 16 bits of index * xorSeed XOR
        // key. For example, length 18 and offset 13 read table slots 13 to 30. The caller must
        // keep offset + length within the 399-slot table, or the read throws
        // ArrayIndexOutOfBoundsException.
        int cursor = sequenceState + 45;
        stateIndex = cursor % 128;
        int parity = cursor % 2;
        char[] chars = new char[length];
        int index = 0;
        while ((index < length ? (char) 0 : 1) != 1) {
            chars[index] = (char) (keyChars[offset + index] ^ (((long) index) * xorSeed) ^ key);
            index++;
        }
        String decoded = new String(chars);
        int cursor2 = stateIndex + 71;
        sequenceState = cursor2 % 128;
        if ((cursor2 % 2 != 0 ? '-' : '&') != '-') {
            return decoded;
        }
        int trap = 93 / 0;
        return decoded;
    }

    @Override
    public void onCreate() {
        int cursor = stateIndex + 47;
        sequenceState = cursor % 128;
        Log.i(decodeText(18, '\ua3e9', 13).intern(), decodeText(8, '\0', 31).intern());
        super.onCreate();
        // On API 26+ the channels are created first because a notification posted to a channel id
        // that does not exist is not shown. The builder uses the same channel id arguments as the
        // background channel. Id 98781 identifies the ongoing foreground notification.
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannels();
            Notification build = new Notification.Builder(this, decodeText(10, '\ufc35', 39).intern()).setContentTitle(decodeText(9, '\u9bf4', 49).intern()).setContentText(decodeText(15, '\u5420', 58).intern()).setSmallIcon(SmiManager.getInstance().getNotificationIcon()).build();
            startForeground(98781, build);
        }
        int cursor2 = stateIndex + 115;
        sequenceState = cursor2 % 128;
        if ((cursor2 % 2 != 0 ? 'X' : 22) == 22) {
            return;
        }
        throw null;
    }

    @TargetApi(26)
    private void createNotificationChannels() {
        // Creates a silent background channel at IMPORTANCE_MIN with lights off, and a status
        // channel at IMPORTANCE_LOW with blue lights. Calling this again with the same ids does
        // not change an existing channel's importance.
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(decodeText(12, '\0', 353).intern());
            String name = getString(R.string.channel_name_background);
            NotificationChannel mChannel = new NotificationChannel(decodeText(10, '\ufc35', 39).intern(), name, NotificationManager.IMPORTANCE_MIN);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.DKGRAY);
            notificationManager.createNotificationChannel(mChannel);
            CharSequence name2 = getString(R.string.channel_name_status);
            NotificationChannel mChannel2 = new NotificationChannel(decodeText(15, '\0', 365).intern(), name2, NotificationManager.IMPORTANCE_LOW);
            mChannel2.enableLights(true);
            mChannel2.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(mChannel2);
        } catch (Exception e) {
            decodeText(19, '\0', 380).intern();
            return;
        }
        int cursor = sequenceState + 41;
        stateIndex = cursor % 128;
        if (cursor % 2 != 0) {
            return;
        }
        throw null;
    }

    @Override
    public void onDestroy() {
        int cursor = stateIndex + 45;
        sequenceState = cursor % 128;
        super.onDestroy();
        decodeText(18, '\ua3e9', 13).intern();
        decodeText(23, '\0', 330).intern();
        // Unbinds only if the stop flow is still bound, for example when the wait loop gave up
        // before the callback ran. unbindService can throw for an unregistered connection, so
        // errors are ignored.
        getServiceBound();
        if (getServiceBound() && this.mConnection != null) {
            int cursor2 = stateIndex + 49;
            sequenceState = cursor2 % 128;
            try {
                unbindService(this.mConnection);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Connection used only by the stop branch of onHandleIntent. Its callbacks run on the main
     * thread while the worker thread waits on serviceBound.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        private static int connectionStateIndex = 1;
        private static long connectionXorSeed = 6498526546240889985L;
        private static int connectionSequenceState;
        private static char[] connectionKeyChars = new char[163];

        // Decodes an obfuscated string from connectionKeyChars.
        private static String decodeConnectionText(int length, char key, int offset) {
            // Produces strings from its own 163-slot table with the same XOR scheme as decodeText,
            // using its own seed and counters.
            char[] chars = new char[length];
            int index = 0;
            while (index < length) {
                int cursor = connectionStateIndex + 109;
                connectionSequenceState = cursor % 128;
                if (cursor % 2 != 0) {
                    chars[index] = (char) (connectionKeyChars[offset << index] / (index % connectionXorSeed) | key);
                    index += 100;
                    continue;
                }
                chars[index] = (char) (connectionKeyChars[offset + index] ^ (((long) index) * connectionXorSeed) ^ key);
                index++;
            }
            String decoded = new String(chars);
            int cursor = connectionSequenceState + 53;
            connectionStateIndex = cursor % 128;
            return decoded;
        }

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            int cursor = connectionStateIndex + 7;
            connectionSequenceState = cursor % 128;
            if (cursor % 2 == 0) {
                decodeConnectionText(18, '~', 0).intern();
                decodeConnectionText(32, '\0', 18).intern();
            } else {
                decodeConnectionText(118, '~', 0).intern();
                decodeConnectionText(75, '\0', 88).intern();
            }
            // Converts the raw binder into the OpenVPN internal AIDL interface. On null it returns
            // without touching the flag, so the worker keeps polling until its attempt limit.
            IOpenVPNServiceInternal vpnService = IOpenVPNServiceInternal.Stub.asInterface(service);
            if (vpnService == null) {
                int cursor2 = connectionSequenceState + 121;
                connectionStateIndex = cursor2 % 128;
                return;
            }

            // Marks the connection bound, asks the service to stop the VPN, unbinds and clears the
            // flag. Clearing the flag is what ends the wait loop in onHandleIntent. If stopVPN or
            // unbindService throws, the flag stays true and the loop runs to its limit.
            setServiceBound(true);
            try {
                String tag = SmiVpnSdk.TAG;
                decodeConnectionText(25, '\ue39f', 50).intern();
                vpnService.stopVPN(false);
                Log.i(tag, decodeConnectionText(24, '\0', 75).intern());
                decodeConnectionText(18, '~', 0).intern();
                decodeConnectionText(13, '\u30a6', 99).intern();
                unbindService(mConnection);
                setServiceBound(false);
            } catch (RemoteException e) {
                VpnStatus.logException(e);
                return;
            } catch (Exception e) {
                int cursor2 = connectionSequenceState + 121;
                connectionStateIndex = cursor2 % 128;
                return;
            }
            int cursor2 = connectionSequenceState + 63;
            connectionStateIndex = cursor2 % 128;
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            int cursor = connectionStateIndex + 51;
            connectionSequenceState = cursor % 128;
            if (cursor % 2 == 0) {
                decodeConnectionText(18, '~', 0).intern();
                decodeConnectionText(35, '\0', 112).intern();
                setServiceBound(false);
            } else {
                decodeConnectionText(29, '~', 0).intern();
                decodeConnectionText(84, '\0', 56).intern();
                setServiceBound(true);
            }
            int cursor2 = connectionStateIndex + 19;
            connectionSequenceState = cursor2 % 128;
        }
    };

    @Override
    public void onHandleIntent(Intent intent) {
        int cursor = sequenceState + 41;
        stateIndex = cursor % 128;
        Log.i(SmiVpnSdk.TAG, decodeText(14, '\u4c72', 73).intern());
        if (intent != null) {
            String action = intent.getAction();
            // Intents with no action are ignored after a log step.
            if (action == null) {
                int cursor2 = sequenceState + 71;
                stateIndex = cursor2 % 128;
                if (cursor2 % 2 == 0) {
                    decodeText(75, '\u1f5a', 108).intern();
                } else {
                    decodeText(14, '\u1f5a', 101).intern();
                }
                return;
            }
            if (action.equals(decodeText(11, '\0', 115).intern())) {
                // On devices where DeviceUtils reports no VPN support, the start is dropped and a
                // status update is sent so listeners still hear a result.
                if (!DeviceUtils.isVpnSupported()) {
                    Log.i(decodeText(18, '\ua3e9', 13).intern(), decodeText(6, '\0', 126).intern());
                    com.lordatra.smi.internal.SmiManager.sendStatusUpdate();
                    return;
                }
                Log.i(SmiVpnSdk.TAG, decodeText(12, '\ufe04', 132).intern());
                // The profile comes from the VpnProfileProvider singleton and is launched with
                // this service as the context.
                VPNLaunchHelper.startOpenVpn(VpnProfileProvider.getInstance().getProfile(), this);
            } else if (intent.getAction().equals(decodeText(10, '\u9b17', 144).intern())) {
                Log.i(SmiVpnSdk.TAG, decodeText(12, '\0', 154).intern());
                // With no active VPN there is nothing to stop, so it only runs the VpnStateMonitor
                // check and returns without binding.
                if (!VpnStatus.isVPNActive()) {
                    decodeText(18, '\ua3e9', 13).intern();
                    decodeText(33, '\0', 234).intern();
                    VpnStateMonitor.checkSdAvailability();
                    int cursor3 = stateIndex + 119;
                    sequenceState = cursor3 % 128;
                    return;
                }
                Log.i(SmiVpnSdk.TAG, decodeText(18, '\0', 166).intern());
                // Binds to OpenVPNService with a specific action so the service returns its
                // internal control binder. The return value of bindService seeds the flag, so a
                // failed bind leaves it false and skips the wait.
                Intent disconnectVPN = new Intent(this, OpenVPNService.class);
                disconnectVPN.setAction(decodeText(31, '\0', 184).intern());
                setServiceBound(bindService(disconnectVPN, this.mConnection, Context.BIND_AUTO_CREATE));
                decodeText(18, '\ua3e9', 13).intern();
                decodeText(10, '\ufab3', 215).intern();
                int attempts = 1;
                getServiceBound();
                // Wait while the connection stops the VPN and unbinds, up to a bounded number of attempts.
                while (getServiceBound()) {
                    int localState = sequenceState;
                    int cursor4 = localState + 37;
                    stateIndex = cursor4 % 128;
                    // The cap is chosen by the parity of the counter. With the 1000 cap, attempts
                    // goes from 1 to 999 with a 20 ms sleep each, so the worker waits about 20
                    // seconds at most before giving up.
                    if (cursor4 % 2 == 0 ? attempts >= 8681 : attempts >= 1000) {
                        break;
                    }
                    localState += 97;
                    stateIndex = localState % 128;
                    attempts++;
                    try {
                        decodeText(9, '\0', 225).intern();
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            int cursor2 = sequenceState + 71;
            stateIndex = cursor2 % 128;
            decodeText(14, '\0', 87).intern();
        }
    }
}
