package com.lordatra.smi.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.smi.config.PlayerSettings;
import com.lordatra.smi.config.SessionState;
import com.lordatra.smi.sync.AesCipher;
import com.lordatra.smi.sync.BootstrapThread;
import com.lordatra.smi.sync.TokenHasher;
import com.lordatra.smi.net.HostInfo;
import com.lordatra.smi.net.StringTable;
import com.lordatra.smi.util.SharedPreferencesHelper;
import com.lordatra.smi.wrapper.VpnProfileProvider;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;

import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.List;

public final class VpnProfileThread extends Thread {
    private Context context;
    private String configTemplate;
    private String userName;
    private String password;
    private String serverHost;
    private String serverPort;
    private String authToken;
    private String allowedPackage = null;

    public VpnProfileThread(Context context, String userName, String password, String serverHost, String serverPort, String allowedPackage) {
        decodeConstant(1467, '\u0000', 0).intern();
        this.configTemplate = decodeConstant(1483, '\uf27e', 1467).intern();
        this.context = context;
        this.userName = userName;
        this.password = password;
        this.serverHost = serverHost;
        this.serverPort = serverPort;
        this.allowedPackage = allowedPackage;
    }

    private static long xorKey = 4544327826157259331L;
    private static char[] decodeTable;

    static {
        try {
            char[] tmpTable = new char[3227];
            ByteBuffer.wrap(new String(new char[3227 * 2]).getBytes("ISO-8859-1")).asCharBuffer().get(tmpTable, 0, 3227);
            decodeTable = tmpTable;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Decodes a string constant stored in the packed character table
    private static String decodeConstant(int len, char erasedKey, int decodeBase) {
        char[] rebuild = new char[len];
        for (int i = 0; i < len; i++) {
            rebuild[i] = (char) ((decodeTable[i + decodeBase]) ^ ((i * xorKey) ^ erasedKey));
        }
        return new String(rebuild);
    }

    private static String encodeHex(String arg) {
        StringBuilder res = new StringBuilder();
        for (char c : arg.toCharArray()) {
            String s = Integer.toHexString(c);
            if (s.length() == 1) {
                s = new StringBuilder().append(decodeConstant(1, '\u7153', 3226).intern()).append(s).toString();
            }

            res.append(s);
        }

        return res.toString();
    }

    @Override
    public final void run() {
        final String tag = decodeConstant(14, '\uddac', 3043).intern();
        super.run();
        try {
            String mergedConfig = null;
            try {
                mergedConfig = configTemplate
                        .replaceAll(decodeConstant(10, '\u0000', 2950).intern(), serverHost)
                        .replaceAll(decodeConstant(12, '\u0000', 2960).intern(), serverPort);

                String userPass = userName + decodeConstant(1, '\u9f0f', 2972).intern() + password;
                String basicAuthHead = Base64.encodeToString(userPass.getBytes(decodeConstant(5, '\u9893', 2973).intern()), 0)
                        .replaceAll(decodeConstant(1, '\u0000', 2978).intern(), "")
                        .replaceAll(decodeConstant(1, '\u0000', 2979).intern(), "");
                StringBuilder buffer = new StringBuilder();
                buffer.append(basicAuthHead);
                buffer.reverse();

                // Authentication token generation
                decodeConstant(14, '\uddac', 3043).intern();
                decodeConstant(9, '\u60e6', 3184).intern();
                int key = HostInfo.getId();
                byte[] xorByteToken = AesCipher.xor(StringTable.getString(key).getBytes(), buffer.toString().getBytes());
                String xorToken = new String(xorByteToken);
                String hexToken = encodeHex(xorToken);
                String key2 = key + hexToken;
                decodeConstant(14, '\uddac', 3043).intern();
                decodeConstant(12, '\u0000', 3193).intern();
                decodeConstant(21, '\u0000', 3205).intern();

                this.authToken = decodeConstant(27, '\ufd82', 2980).intern() + key2;
                String finalConfig = mergedConfig.replaceAll(decodeConstant(18, '\u0000', 3007).intern(), this.authToken.trim());

                key = HostInfo.getId();
                String secureSetting = BootstrapThread.secureSetting;
                try {
                    String freeZonePass = secureSetting + key + decodeConstant(1, '\u9f0f', 2972).intern()
                            + TokenHasher.deriveKey(secureSetting, StringTable.getString(key));
                    finalConfig = finalConfig.replaceAll(decodeConstant(18, '\uc9a6', 3025).intern(), freeZonePass.trim());
                    decodeConstant(20, '\u0000', 3057).intern();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                StringReader reader = new StringReader(finalConfig);
                ConfigParser config = new ConfigParser();
                config.parseConfig(reader);
                VpnProfile profile = config.convertProfile();

                // Route the allowed packages through the VPN when autoplay runs as web app or the installer check passes
                boolean playNow = false;
                final PlayerSettings settings = SessionState.getSettings();
                if (settings != null) {
                    if (settings.isAutoPlay() && FreeZoneEngine.getInstance().isWebApp()) {
                        playNow = true;
                    }
                }
                if (playNow || SmiManager.getInstance().verifyInstaller(allowedPackage, false)) {
                    if(allowedPackage != null && !allowedPackage.isEmpty()) {
                        if(FreeZoneEngine.getInstance().isWebApp()){
                            profile.mAllowedAppsVpn.add(context.getPackageName());
                            Log.i(tag, decodeConstant(18, '\u0000', 3077).intern());
                        } else {
                            profile.mAllowedAppsVpn.add(allowedPackage);
                            Log.i(tag, decodeConstant(13, '\u0000', 3095).intern() + allowedPackage);
                        }
                    } else {
                        profile.mAllowedAppsVpn.add(context.getPackageName());
                        Log.i(tag, decodeConstant(18, '\u0000', 3077).intern());
                    }

                    List<String> extraPackages = SmiManager.getInstance().getExtraPackages();
                    if(extraPackages != null && extraPackages.size() > 0) {
                        profile.mAllowedAppsVpn.addAll(extraPackages);
                        Log.i(tag, decodeConstant(14, '\u809a', 3108).intern() + extraPackages.toString());
                    }
                    Log.i(tag, decodeConstant(18, '\u3e82', 3122).intern() + profile.mAllowedAppsVpn.toString());
                }
                if(TextUtils.isEmpty(allowedPackage) || allowedPackage.equalsIgnoreCase(context.getPackageName())){
                    profile.mAllowedAppsVpn.add(context.getPackageName());
                }
                String commaPackages =  SharedPreferencesHelper.getString(decodeConstant(22, '\uabe1', 3161).intern(), null);
                String[] packageNames = null;
                if(commaPackages != null && !commaPackages.isEmpty()){
                    packageNames = commaPackages.split(decodeConstant(1, '\u0000', 3183).intern());
                }
                if(packageNames != null)
                for(String packageName : packageNames){
                    if(!packageName.trim().isEmpty()) {
                        profile.mAllowedAppsVpn.add(packageName.trim());
                        Log.i(tag, decodeConstant(15, '\u0000', 3140).intern() + packageName.trim());
                    }
                }
                profile.mAllowedAppsVpnAreDisallowed = false;

                profile.mName = decodeConstant(6, '\u8f66', 3155).intern();
                VpnProfileProvider.getInstance().addProfile(profile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch (ConfigParser.ConfigParseError e) {
            e.printStackTrace();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
