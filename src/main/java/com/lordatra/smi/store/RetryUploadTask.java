package com.lordatra.smi.store;

import android.content.Context;

import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.sync.BootstrapThread;
import com.lordatra.smi.sync.ConnectivityCheck;
import com.lordatra.smi.http.RequestConfig;
import com.lordatra.smi.http.SmiHttpClient;

import java.net.HttpURLConnection;
import java.util.TimerTask;

import org.json.JSONObject;

public final class RetryUploadTask extends TimerTask {
    private static long xorKey = 7309485017885106034L;
    private static int obfuscationSeed = 0;
    private static int obfuscationState = 1;
    private static char[] encodedChars = new char[211];
    private static Context context;

    public RetryUploadTask(Context appContext) {
        context = appContext;
    }

    // Decodes a slice of the encoded char table with a position-dependent XOR key.
    private static String decode(int length, char mask, int offset) {
        int seed = obfuscationSeed + 97;
        obfuscationState = seed % 128;
        int parity = seed % 2;
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            int step = obfuscationSeed + 73;
            obfuscationState = step % 128;
            int stepParity = step % 2;
            chars[index] = (char) ((int) ((encodedChars[offset + index] ^ (((long) index) * xorKey)) ^ ((long) mask)));
        }
        String str = new String(chars);
        int end = obfuscationSeed + 89;
        obfuscationState = end % 128;
        // Throws a NullPointerException when the counter comes out even.
        if (end % 2 == 0) {
            chars = null;
            chars.hashCode();
        }
        return str;
    }

    @Override
    public final void run() {
        decode(20, '\u0000', 50).intern();
        decode(17, '\u83d8', 0).intern();
        decode(33, '\u7bc7', 17).intern();
        synchronized (DeviceUtils.retryEvents) {
            if (DeviceUtils.retryEvents.isEmpty()) {
                decode(20, '\ua386', 191).intern();
                return;
            }
            try {
                JSONObject payload = ErrorLogger.buildRetryPayload();
                decode(12, '\u4903', 70).intern();
                String uploadUrl = DeviceUtils.getUploadUrl();
                ConnectivityCheck check = BootstrapThread.config;
                boolean active = check != null ? check.isActive() : false;
                if (uploadUrl.isEmpty()) {
                    throw new Exception(decode(36, '\u0000', 82).intern());
                }
                decode(14, '\u0000', 118).intern();
                SmiHttpClient.postJson(context, uploadUrl, payload.toString(), active, RequestConfig.DEFAULT);
                decode(19, '\u0ad3', 132).intern();
                if (SmiHttpClient.getLastStatusCode() == HttpURLConnection.HTTP_OK) {
                    DeviceUtils.retryEvents.clear();
                } else {
                    ErrorLogger.report(ErrorLogger.labelOf(ErrorLogger.EventType.UPLOAD), ErrorLogger.labelOf(ErrorLogger.LogKind.HTTP_STATUS), decode(7, '\u4f23', 151).intern(), SmiHttpClient.getLastStatusCode());
                }
            } catch (Exception e) {
                ErrorLogger.report(ErrorLogger.labelOf(ErrorLogger.EventType.UPLOAD), ErrorLogger.labelOf(ErrorLogger.LogKind.EXCEPTION), e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName(), -1);
                decode(33, '\u0000', 158).intern();
                e.getMessage();
            }
        }
    }
}
