package com.lordatra.smi.sync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class RequestUrlBuilder {
    private static long decodeKey = -9009192899178809761L;
    // Parity counters; lastIndex stays odd and seedIndex even, so the throwing branches are never reached.
    private static int lastIndex = 1;
    private static int seedIndex = 0;
    private static char[] encodedChars = {};
    private boolean enabled;
    private ConnectivityCheck.ConfigHolder mode;
    private String source;

    public RequestUrlBuilder(boolean enabled, String ip, ConnectivityCheck.ConfigHolder mode) {
        this.enabled = enabled;
        this.mode = mode;
        this.source = buildQuery(ip);
    }

    private String buildQuery(String ip) {
        String separator = decodeChars('\ueb61', 34, 1).intern();
        String encoded = "";
        if (ip == null) {
            return "";
        }
        int next = seedIndex + 85;
        lastIndex = next % 128;
        if (next % 2 == 0) {
            throw new NullPointerException();
        }
        if (ip.isEmpty()) {
            return "";
        }
        try {
            Context context = SmiManager.getInstance().getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = "";
            if (info != null) {
                int next2 = seedIndex + 11;
                lastIndex = next2 % 128;
                if (next2 % 2 == 0) {
                    throw new NullPointerException();
                }
                version = info.versionName;
            }
            encoded = URLEncoder.encode(new StringBuilder()
                    .append(decodeChars((char) 0, 21, 13).intern())
                    .append(separator)
                    .append(SmiIntentService.getSdkKey())
                    .append(decodeChars((char) 0, 11, 1).intern())
                    .append(decodeChars((char) 0, 35, 9).intern())
                    .append(separator)
                    .append(StringDecryptor.KeyConstants.banner + Build.VERSION.RELEASE)
                    .append(decodeChars((char) 0, 11, 1).intern())
                    .append(decodeChars((char) 1935, 44, 9).intern())
                    .append(separator)
                    .append(version)
                    .append(decodeChars((char) 0, 11, 1).intern())
                    .append(mode == ConnectivityCheck.ConfigHolder.PRIMARY
                            ? decodeChars((char) 0, 0, 11).intern() + BootstrapThread.secureSetting + decodeChars((char) 0, 11, 1).intern()
                            : mode == ConnectivityCheck.ConfigHolder.SECONDARY
                            ? decodeChars((char) 0, 0, 11).intern() + BootstrapThread.secureSetting + decodeChars((char) 57865, 12, 5).intern() + BootstrapThread.secureSetting + decodeChars((char) 0, 11, 1).intern()
                            : decodeChars((char) 33589, 17, 4).intern() + BootstrapThread.secureSetting + decodeChars((char) 0, 11, 1).intern())
                    .append(decodeChars((char) 0, 53, 6).intern())
                    .append(separator)
                    .append(SmiManager.getInstance().getPackageName())
                    .append(decodeChars((char) 0, 11, 1).intern())
                    .append(decodeChars((char) 0, 59, 15).intern())
                    .append(separator)
                    .append(decodeChars((char) 0, 74, 17).intern())
                    .toString(), decodeChars((char) 0, 91, 5).intern());
        } catch (PackageManager.NameNotFoundException
                 | UnsupportedEncodingException e) {
            Log.i(decodeChars((char) 0, 96, 20).intern(),
                    decodeChars((char) 0, 116, 52).intern() + e);
        }
        return ip + encoded;
    }

    private static String decodeChars(char key, int offset, int length) {
        char[] encodedChars = java.util.Arrays.copyOf(RequestUrlBuilder.encodedChars, offset + length);
        int first = lastIndex + 49;
        seedIndex = first % 128;
        char[] buffer = new char[length];
        for (int i = 0; i < length; i++) {
            buffer[i] = (char) ((encodedChars[offset + i] ^ i * decodeKey) ^ key);
            int step = seedIndex + 5;
            lastIndex = step % 128;
        }
        String result = new String(buffer);
        int next = lastIndex + 9;
        seedIndex = next % 128;
        if (!(next % 2 == 0)) {
            throw new NullPointerException();
        }
        return result;
    }

    public final boolean isEnabled() {
        int next = lastIndex + 63;
        seedIndex = next % 128;
        boolean result = enabled;
        int next2 = seedIndex + 89;
        lastIndex = next2 % 128;
        if (!(next2 % 2 == 0)) {
            return result;
        }
        throw new NullPointerException();
    }

    public final String getSource() {
        int next = seedIndex + 115;
        lastIndex = next % 128;
        String result = source;
        int next2 = lastIndex + 67;
        seedIndex = next2 % 128;
        if (next2 % 2 == 0) {
            return result;
        }
        throw new NullPointerException();
    }
}
