package com.lordatra.smi.internal;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.cipher.util.KeyScheduler;
import com.lordatra.smi.ActivityLifecycleTracker;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.retry.ActivityHelper;
import com.lordatra.smi.ui.VpnPermissionActivity;
import com.lordatra.smi.wrapper.SmiVPNHandler;
import com.lordatra.smi.wrapper.VpnProfileProvider;

public class VpnConnectThread extends Thread {

    private static int seedIndex = 1;
    private static long keySeed = 7426084105947321018L;
    private static int stateIndex;
    private static char[] encodedChars = new char[31148];
    private final String logTag = new StringBuilder().append(decode(5, '\u38f8', 0).intern()).append(VpnConnectThread.class.getCanonicalName()).toString();
    private Context context;
    private String appKey;
    private SmiResult result;
    private String packageName = null;

    public VpnConnectThread(String appKey, Context context, String packageName) {
        this.context = context;
        this.appKey = appKey;
        this.packageName = packageName;
    }

    // Decodes a slice of the encoded character table with the given key.
    private static String decode(int length, char key, int offset) {
        int seedStep = seedIndex + 55;
        stateIndex = seedStep % 128;
        boolean useOffset = seedStep % 2 != 0;
        char[] output;
        int i;
        if (useOffset) {
            output = new char[length];
            i = 1;
        } else {
            output = new char[length];
            i = 0;
        }
        for (; (i < length ? 0 : 1) != 1; i++) {
            output[i] = (char) (encodedChars[offset + i] ^ (i * keySeed) ^ (int) key);
        }
        String decoded = new String(output);
        int nextSeed = stateIndex + 85;
        seedIndex = nextSeed % 128;
        boolean adjust = nextSeed % 2 != 0;
        return decoded;
    }

    public static String getLogTag(VpnConnectThread vct) {
        int seedStep = seedIndex + 73;
        stateIndex = seedStep % 128;
        boolean adjust = seedStep % 2 != 0;
        String str = vct.logTag;
        int nextSeed = seedIndex + 49;
        stateIndex = nextSeed % 128;
        if (nextSeed % 2 != 0) {
            // Deliberately fails with an ArithmeticException on an odd state.
            int trap = 1 / 0;
            return str;
        }
        return str;
    }

    @Override
    public void run() {
        super.run();
        VpnConnectThread vct = this;
        try {
            vct.result = com.lordatra.smi.SmiManager.getInstance().connect(vct.appKey, vct.context, vct.packageName);
            decode(10, '\ud4ca', 5).intern();
            decode(12, '\u9ff3', 15).intern();
            if (vct.result.getSdState() != SdState.SD_AVAILABLE) {
                if (vct.result.getSdState() == SdState.WIFI) {
                    SmiManager.logMessage(decode(20, '\u0000', 443).intern());
                } else {
                    SmiManager.getInstance().reportVpnError(new StringBuilder().append(decode(9, '\u79ad', 463).intern()).append(vct.result.getSdReason()).toString());
                }
                ActivityHelper.report(vct.result);
                SmiManager.getInstance().setResult(vct.result);
                SmiManager.getInstance().saveLastState();
                SmiManager.getInstance().setState(vct.result.getSdState());
                SmiManager.getInstance().stopVpn(false);
                SmiManager.notifyListeners(vct.context, vct.result);
                return;
            }
            decode(16, '\ue564', 27).intern();
            String userName = vct.result.getUserName();
            String userPassword = vct.result.getPassword();
            String vpnServerAddress = vct.result.getVpnSdHost();
            String port = new StringBuilder().append(vct.result.getVpnSdPort()).toString();
            if (!(userName == null || userName.isEmpty()) &&
                    userPassword != null && !userPassword.isEmpty() &&
                    vpnServerAddress != null && !vpnServerAddress.isEmpty() &&
                    port != null && !port.isEmpty()) {
                vct.result.setSdReason(SdReason.SD_REASON_NONE);
                SmiManager.getInstance().setResult(vct.result);
                SmiManager.getInstance().prepareVpn();
                VpnProfileThread vpt = new VpnProfileThread(vct.context, userName, userPassword, vpnServerAddress, port, SmiManager.getInstance().getVpnName());
                decode(34, '\u8830', 43).intern();
                vpt.run();
                decode(34, '\u86ee', 77).intern();
                decode(18, '\uf2b3', 111).intern();
                Intent intent = VpnService.prepare(vct.context);
                decode(23, '\u0000', 129).intern();
                if (intent != null) {
                    decode(33, '\u1b8a', 152).intern();
                    final Intent intentWrapper = new Intent(vct.context, VpnPermissionActivity.class);
                    intentWrapper.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (SmiManager.getInstance().getLifecycleCallbacks().getResumedActivity() != null) {
                        decode(40, '\u3cfc', 185).intern();
                        SmiManager.getInstance().getLifecycleCallbacks().getResumedActivity().runOnUiThread(new Runnable() {

                            private static int index = 1;
                            private static long keyMask;
                            private static int firstOffset;
                            private static int lastState;
                            private static char xorMask = '\uc68b';

                            private static String decodeString(int length, String encrypted, String salt, char shift, String seed) {
                                Object raw = seed;
                                Object saltSource = salt;
                                Object source = encrypted;
                                int step = index + 5;
                                int state = step % 128;
                                lastState = state;
                                int parity = step % 2;
                                if (seed != null) {
                                    state += 7;
                                    index = state % 128;
                                    if (state % 2 == 0) {
                                        seed.toCharArray();
                                        throw null;
                                    }
                                    raw = seed.toCharArray();
                                }
                                char[] data = (char[]) raw;
                                char[] key = (char[]) (salt != null ? salt.toCharArray() : saltSource);
                                if (encrypted != null) {
                                    source = encrypted.toCharArray();
                                    int next = index + 65;
                                    lastState = next % 128;
                                    int nextParity = next % 2;
                                }
                                char[] currentKey = java.util.Arrays.copyOf((char[]) source, 4);
                                char[] currentData = java.util.Arrays.copyOf(key, 3);
                                currentKey[0] = (char) (shift ^ currentKey[0]);
                                currentData[2] += (char) length;
                                int n = data.length;
                                char[] out = new char[n];
                                for (int i = 0; (i < n ? 1 : 0) != 0; i++) {
                                    KeyScheduler.advance(currentKey, currentData, i);
                                    out[i] = (char) (data[i] ^ currentKey[(i + 3) % 4] ^ keyMask ^ firstOffset ^ xorMask);
                                }
                                return new String(out);
                            }

                            public final void run() {
                                int step = lastState + 53;
                                index = step % 128;
                                int parity = step % 2;
                                try {
                                    VpnConnectThread.getLogTag(vct);
                                    decodeString(0, "", "", '\u75f7', "").intern();
                                    SmiManager.getInstance().getLifecycleCallbacks().getResumedActivity().startActivity(intentWrapper);
                                    VpnConnectThread.getLogTag(vct);
                                    decodeString(0, "", "", '\ud41d', "").intern();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ActivityLifecycleTracker.permissionPending = true;
                                    return;
                                }
                                int next = lastState + 13;
                                index = next % 128;
                                int nextParity = next % 2;
                            }
                        });
                        return;
                    }
                    decode(36, '\u3f71', 225).intern();
                    ActivityLifecycleTracker.permissionPending = true;
                    return;
                }
                decode(33, '\ud1a3', 261).intern();
                if (VpnProfileProvider.getInstance().getProfile() != null) {
                    int profileStep = stateIndex + 99;
                    seedIndex = profileStep % 128;
                    boolean useProfilePath = profileStep % 2 != 0;
                    Intent startIntent;
                    if (!useProfilePath) {
                        decode(35, '\u0000', 5568).intern();
                        startIntent = SmiVPNHandler.getStartIntent(vct.context);
                        decode(53, '\u0000', 31095).intern();
                        if (DeviceUtils.isSupported()) {
                            decode(32, '\ub640', 335).intern();
                        } else {
                            SmiVPNHandler.startSmiService(vct.context, startIntent);
                        }
                    } else {
                        decode(11, '\u0000', 294).intern();
                        startIntent = SmiVPNHandler.getStartIntent(vct.context);
                        decode(30, '\u0000', 305).intern();
                        if (DeviceUtils.isSupported()) {
                            decode(32, '\ub640', 335).intern();
                        } else {
                            SmiVPNHandler.startSmiService(vct.context, startIntent);
                        }
                    }
                    decode(38, '\u5eb1', 367).intern();
                    return;
                }
                return;
            }
            // Credentials are incomplete: report a separate unavailable result.
            SmiResult unavailableResult = new SmiResult();
            unavailableResult.setSdState(SdState.SD_NOT_AVAILABLE);
            unavailableResult.setSdReason(SdReason.SD_NOT_AVAILABLE_VPN_CREDENTIALS_NOT_AVAILABLE);
            SmiManager.getInstance().reportVpnError(decode(38, '\ud9b0', 405).intern());
            ActivityHelper.report(unavailableResult);
            SmiManager manager = SmiManager.getInstance();
            manager.setResult(unavailableResult);
            manager.saveLastState();
            manager.setState(unavailableResult.getSdState());
            manager.stopVpn(true);
            if (vct.context instanceof SdStateChangeListener) {
                int listenerStep = seedIndex + 105;
                stateIndex = listenerStep % 128;
                boolean notifyListener = listenerStep % 2 != 0;
                if (!notifyListener) {
                    ((SdStateChangeListener) vct.context).onChange(unavailableResult);
                } else {
                    ((SdStateChangeListener) vct.context).onChange(unavailableResult);
                    throw null;
                }
            }
            SmiManager.notifyListeners(vct.context, unavailableResult);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
