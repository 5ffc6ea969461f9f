package com.lordatra.smi.store;

import android.content.Context;

import com.cipher.runtime.PairCipher;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.usage.ParamStore;
import com.lordatra.smi.sync.BootstrapThread;
import com.lordatra.smi.sync.ConnectivityCheck;
import com.lordatra.smi.http.RequestConfig;
import com.lordatra.smi.http.SmiHttpClient;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONObject;

public final class PendingUploadTask extends TimerTask {
    private static int obfuscationState = 0;
    private static char firstKey = '\u8609';
    private static char thirdKey = '\u2f0d';
    private static int obfuscationSeed = 1;
    private static Context context;
    private static char fourthKey = '\u6ca7';
    private static char secondKey = '\u1c57';

    public PendingUploadTask(Context appContext) {
        context = appContext;
    }

    // Decodes an encrypted string two chars at a time; the first decoded char holds the length.
    private static String decode(String str) {
        int seed = obfuscationSeed + 115;
        obfuscationState = seed % 128;
        int parity = seed % 2;
        char[] encoded = str != null ? str.toCharArray() : null;
        char[] decoded = new char[encoded.length];
        char[] pair = new char[2];
        for (int index = 0; index < encoded.length; index += 2) {
            int step = obfuscationSeed + 31;
            obfuscationState = step % 128;
            int stepParity = step % 2;
            pair[0] = encoded[index];
            int next = index + 1;
            pair[1] = encoded[next];
            PairCipher.transform(pair, firstKey, secondKey, thirdKey, fourthKey);
            decoded[index] = pair[0];
            decoded[next] = pair[1];
        }
        int length = decoded[0];
        return new String(decoded, 1, length);
    }

    @Override
    public final void run() {
        decode(new String(new char[2])).intern();
        decode(new String(new char[2])).intern();
        decode(new String(new char[2])).intern();
        HashMap<String, String> params = ParamStore.getInstance().getParams();
        if (params.size() > 0) {
            DeviceUtils.addEvent(ErrorLogger.labelOf(ErrorLogger.EventType.PARAMS), params);
        }
        synchronized (DeviceUtils.pendingEvents) {
            if (DeviceUtils.pendingEvents.isEmpty()) {
                decode(new String(new char[2])).intern();
                return;
            }
            try {
                JSONObject payload = ErrorLogger.buildPendingPayload();
                decode(new String(new char[2])).intern();
                String uploadUrl = DeviceUtils.getUploadUrl();
                if (uploadUrl.isEmpty()) {
                    throw new Exception(decode(new String(new char[2])).intern());
                }
                decode(new String(new char[2])).intern();
                ConnectivityCheck check = BootstrapThread.config;
                boolean active = check != null ? check.isActive() : false;
                JSONObject response = SmiHttpClient.postJson(context, uploadUrl, payload.toString(), active, RequestConfig.DEFAULT);
                decode(new String(new char[2])).intern();
                if (SmiHttpClient.getLastStatusCode() != HttpURLConnection.HTTP_OK) {
                    ErrorLogger.report(ErrorLogger.labelOf(ErrorLogger.EventType.UPLOAD), ErrorLogger.labelOf(ErrorLogger.LogKind.HTTP_STATUS), response.toString(), SmiHttpClient.getLastStatusCode());
                } else {
                    DeviceUtils.pendingEvents.clear();
                }
            } catch (Exception e) {
                ErrorLogger.report(ErrorLogger.labelOf(ErrorLogger.EventType.UPLOAD), ErrorLogger.labelOf(ErrorLogger.LogKind.EXCEPTION), e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName(), -1);
                decode(new String(new char[2])).intern();
                e.getMessage();
            }
        }
    }
}
