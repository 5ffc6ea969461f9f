package com.lordatra.smi.sync;

import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.config.PlayerSettings;
import com.lordatra.smi.config.SessionState;
import com.lordatra.smi.http.RequestConfig;
import com.lordatra.smi.util.SharedPreferencesHelper;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlResolver {
    private static int callCounter;
    private static int slot = 1;
    private static int[] keyTable = {};

    public static String resolve(String baseUrl, RequestConfig config, int threadIndex) {
        if (!DeviceUtils.isBlocked()) {
            if (RequestConfig.ACTIVE == config) {
                String fallbackValue = unscramble(new int[]{}, 52).intern();
                long expiryTs = SharedPreferencesHelper.getLong(unscramble(new int[]{}, 10).intern(), -1L);
                PlayerSettings settings = SessionState.getSettings();

                boolean needsRedirect = false;
                if (-1L == expiryTs) {
                    int c = slot + 1;
                    callCounter = c % 128;
                    int threadCount = settings.getMaxAttempts();
                    if (c % 2 != 0) {
                        try {
                            int zero = 32 / 0;
                        } catch (Throwable th) {
                            throw th;
                        }
                    }
                    needsRedirect = (threadCount == threadIndex);
                }
                if (-1L != expiryTs) {
                    int c = callCounter + 69;
                    slot = c % 128;
                    c %= 2;
                    needsRedirect = (expiryTs < System.currentTimeMillis());
                }

                if (needsRedirect) {
                    baseUrl = unscramble(new int[]{}, 49).intern();
                } else {
                    baseUrl = fallbackValue;
                }
                unscramble(new int[]{}, 27).intern();
                unscramble(new int[]{}, 13).intern();
            } else {
                if (RequestConfig.FALLBACK != config) {
                    int c = callCounter + 81;
                    slot = c % 128;
                    if (c % 2 == 0) {
                        try {
                            int zero = 13 / 0;
                        } catch (Throwable th) {
                            throw th;
                        }
                    }
                    if (RequestConfig.PRIMARY != config && RequestConfig.SECONDARY != config) {
                        return baseUrl;
                    }
                }
                long expiryTs = SharedPreferencesHelper.getLong(unscramble(new int[]{}, 13).intern(), -1L);
                PlayerSettings settings = SessionState.getSettings();
                if (-1L != expiryTs || settings.getMaxAttempts() == threadIndex) {
                    if (-1L == expiryTs) {
                        return baseUrl;
                    }
                    int c = slot + 75;
                    callCounter = c % 128;
                    if (c % 2 != 0) {
                        System.currentTimeMillis();
                        try {
                            throw null;
                        } catch (Throwable th) {
                            throw th;
                        }
                    }
                    if (expiryTs <= System.currentTimeMillis()) {
                        return baseUrl;
                    }
                }
                return buildUrl(baseUrl);
            }
        }
        return baseUrl;
    }

    // Rebuilds the URL with the session's device id placed before the host.
    private static String buildUrl(String input) {
        try {
            URL parsed = new URL(input);
            String protocol = parsed.getProtocol();
            String host = parsed.getHost();
            String path = parsed.getPath();
            String override = BootstrapThread.session.deviceId;
            if (override != null) {
                String prefix = unscramble(new int[]{}, 3).intern();
                String result = new StringBuilder(protocol).append(prefix).append(override).append(host).append(path).toString();
                int c = slot + 81;
                callCounter = c % 128;
                if ((c % 2 != 0 ? 82 : 75) != 75) {
                    try {
                        int zero = 91 / 0;
                        return result;
                    } catch (Throwable th) {
                        throw th;
                    }
                }
                return result;
            }
        } catch (MalformedURLException e) {
            unscramble(new int[]{}, 27).intern();
            unscramble(new int[]{}, 12).intern();
        }
        int c = callCounter + 85;
        slot = c % 128;
        c %= 2;
        return input;
    }

    private static String unscramble(int[] data, int len) {
        int localSlot = slot + 109;
        callCounter = localSlot % 128;
        localSlot %= 2;

        char[] tmp = new char[4];
        char[] out = new char[data.length << 1];
        int[] table = keyTable.clone();

        int localCounter = callCounter + 55;
        slot = localCounter % 128;
        localCounter %= 2;

        for (int j = 0; (j < data.length ? 0 : 1) == 0; j += 2) {
            tmp[0] = (char) (data[j] >> 16);
            tmp[1] = (char) data[j];
            tmp[2] = (char) (data[j + 1] >> 16);
            tmp[3] = (char) data[j + 1];

            com.cipher.block.CharScrambler.transform(tmp, table, false);

            int idx = j << 1;
            out[idx] = tmp[0];
            out[idx + 1] = tmp[1];
            out[idx + 2] = tmp[2];
            out[idx + 3] = tmp[3];
        }
        return new String(java.util.Arrays.copyOf(out, len), 0, len);
    }
}
