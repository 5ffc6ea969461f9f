package com.lordatra.smi.sync;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.store.ErrorLogger;
import com.lordatra.smi.http.RequestConfig;
import com.lordatra.smi.http.SmiHttpClient;
import com.lordatra.smi.usage.ParamStore;
import com.lordatra.smi.util.SharedPreferencesHelper;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts device details to the configured endpoint and records the outcome.
 */
public final class ReportThread extends Thread {
    private String endpoint;
    private final Context appContext;
    private int responseCode = -2;
    private static String lastMessage = "";

    public ReportThread(final String endpoint, final Context context) {
        this.endpoint = new String(endpoint);
        if (null != BootstrapThread.config) {
            if (BootstrapThread.config.getEndpointOverride().isEnabled()) {
                this.endpoint = BootstrapThread.config.getEndpointOverride().getSource();
            } else {
                this.endpoint = BootstrapThread.config.resolve(endpoint);
            }
        }
        this.appContext = context;
    }



 private static long xorKey;
    private static char[] charTable;

   // Decodes a string stored in the character table.
   private static String decodeString(int length, char base, int offset) {
        char[] charTable = java.util.Arrays.copyOf(ReportThread.charTable, offset + length);
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = (char) (charTable[offset + i] ^ i * xorKey ^ base);
        }
        return new String(out);
    }

    
static {
        initDecoder();
    }

    public static void initDecoder() {
        xorKey = 1317295595668079155L;
        charTable = new char[] {
        };
    }
    public static synchronized String getLastMessage() {
        return lastMessage;
    }


    public static synchronized void setLastMessage(String message) {
        lastMessage = message;
    }
    @Override
    public final void run() {
        final String LOG_TAG = decodeString(17, '\0', 0).intern();

        long startTime = System.currentTimeMillis();
        Log.i(LOG_TAG, decodeString(12, '\0', 17).intern());

        boolean checkedSSL = false, useEndpointOverride = false;
        long endTime = 0;

        try {
            if(BootstrapThread.config != null) {
                checkedSSL = BootstrapThread.config.isSslCheckEnabled();
                BootstrapThread.config.refresh();

                String content = BootstrapThread.config.getEndpointOverride().getSource();
                if (BootstrapThread.config.getEndpointOverride().isEnabled() && content != null && !content.isEmpty()) {
                    useEndpointOverride = true;
                }
            }

            JSONObject postData = new JSONObject();
            postData.put(decodeString(4, '\0', 29).intern(), Build.MANUFACTURER);
            postData.put(decodeString(5, '\0', 33).intern(), Build.MODEL);
            postData.put(decodeString(2, '\ua870', 38).intern(), System.currentTimeMillis());
            postData.put(decodeString(6, '\0', 40).intern(), BootstrapThread.getQueryString());
            postData.put(decodeString(3, '\ubcfa', 46).intern(), BootstrapThread.secureSetting);
            postData.put(decodeString(5, '\uc2e7', 49).intern(), SmiManager.getInstance().getPackageName());

            decodeString(9, '\u0c5b', 54).intern();
            decodeString(14, '\u84f5', 63).intern();

            final JSONObject responseObj;
            if(useEndpointOverride) {
                responseObj = SmiHttpClient.getJson(appContext, endpoint, checkedSSL);
            } else {
                responseObj = SmiHttpClient.postJson(appContext, endpoint, postData.toString(), checkedSSL, RequestConfig.DEFAULT);
            }
            endTime = System.currentTimeMillis();

            decodeString(14, '\uaa6b', 77).intern();
            if (HttpURLConnection.HTTP_OK != SmiHttpClient.getLastStatusCode()) {

                Log.i(LOG_TAG, decodeString(11, '\ucb14', 127).intern());
                BootstrapThread.state = 0;
                String dataStr = null;
                try {
                    if (responseObj.has(decodeString(4, '\u77d8', 216).intern())) {
                        responseCode = responseObj.getInt(decodeString(4, '\u77d8', 216).intern());
                        Log.i(decodeString(17, '\0', 0).intern(), decodeString(12, '\0', 220).intern() + responseCode);
                    } else if (HttpURLConnection.HTTP_OK != SmiHttpClient.getLastStatusCode()) {
                        responseCode = SmiHttpClient.getLastStatusCode();
                    }
                    if (responseObj.has(decodeString(13, '\0', 232).intern())) {
                        dataStr = responseObj.getString(decodeString(13, '\0', 232).intern());
                    }
                } catch (JSONException e) {
                    if (null != e.getMessage()) {
                        decodeString(17, '\0', 0).intern();
                    }
                }

                final int statusCode = SmiHttpClient.getLastStatusCode();
                if (HttpURLConnection.HTTP_OK != statusCode) {
                    final String appId = SmiManager.getInstance().getPackageName();

                    String keyErrorCode = SharedPreferencesHelper
                            .prefixKey(decodeString(9, '\0', 180).intern(), appId);
                    HashMap<String, Integer> errorMap = new HashMap<>();
                    errorMap.put(keyErrorCode, statusCode);

                    if (-2 != responseCode) {
                        String keyResponseCode = SharedPreferencesHelper
                                .prefixKey(decodeString(15, '\0', 189).intern(), appId);
                        errorMap.put(keyResponseCode, responseCode);
                    }

                    if (null != dataStr) {
                        String keyMessageCode = SharedPreferencesHelper
                                .prefixKey(decodeString(13, '\0', 232).intern(), appId);
                        SharedPreferencesHelper.putString(keyMessageCode, dataStr);
                    }
                    SharedPreferencesHelper.putInts(errorMap);
                    final String keyLastMessage = SharedPreferencesHelper
                            .prefixKey(decodeString(4, '\u8507', 156).intern(), appId);
                    SharedPreferencesHelper.remove(keyLastMessage);
                }

                ErrorLogger.report(ErrorLogger.labelOf(ErrorLogger.EventType.REPORT),
                        ErrorLogger.labelOf(ErrorLogger.LogKind.HTTP_ERROR),
                        responseObj.toString(), SmiHttpClient.getLastStatusCode());
            } else {

                Log.i(LOG_TAG, decodeString(14, '\0', 91).intern());
                BootstrapThread.state = 1;
                try {
                    if (responseObj.has(decodeString(4, '\u8507', 156).intern())) {
                        setLastMessage(responseObj.getString(decodeString(4, '\u8507', 156).intern()));
                        decodeString(17, '\0', 0).intern();
                        decodeString(20, '\0', 160).intern();
                    }
                } catch (Exception e) {
                    if (null != e.getMessage()) {
                        decodeString(17, '\0', 0).intern();
                    }
                    ErrorLogger.report(ErrorLogger.labelOf(ErrorLogger.EventType.REPORT),
                            ErrorLogger.labelOf(ErrorLogger.LogKind.EXCEPTION),
                            null != e.getMessage() ? e.getMessage() : e.getClass().getSimpleName(), -1);
                }

                final String pkgName = SmiManager.getInstance().getPackageName();
                // Failures while storing the message are ignored.
                try {
                    AesCipher cipher = AesCipher.getInstance();
                    if (lastMessage != null && !lastMessage.isEmpty()) {
                        SharedPreferencesHelper.putString(SharedPreferencesHelper
                                .prefixKey(decodeString(4, '\u8507', 156).intern(), pkgName), cipher.encrypt(lastMessage));
                    }
                } catch (Exception e) {
                    decodeString(17, '\0', 0).intern();
                    e.getMessage();
                }

                final String keyErrorCode = SharedPreferencesHelper.prefixKey(decodeString(9, '\0', 180).intern(), pkgName);
                if (SharedPreferencesHelper.contains(keyErrorCode)) {
                    SharedPreferencesHelper.remove(keyErrorCode);
                }
                final String keyResponseCode = SharedPreferencesHelper.prefixKey(decodeString(15, '\0', 189).intern(), pkgName);

                if (SharedPreferencesHelper.contains(keyResponseCode)) {
                    SharedPreferencesHelper.remove(keyResponseCode);
                }

                Log.i(decodeString(17, '\0', 0).intern(),
                        decodeString(12, '\0', 204).intern());
                ErrorLogger.report(ErrorLogger.labelOf(ErrorLogger.EventType.REPORT),
                        ErrorLogger.labelOf(ErrorLogger.LogKind.SUCCESS), decodeString(7, '\0', 105).intern(), -1);
                Log.i(LOG_TAG, decodeString(15, '\0', 112).intern());
            }

        } catch (Exception e) {
            ErrorLogger.report(ErrorLogger.labelOf(ErrorLogger.EventType.REPORT),
                    ErrorLogger.labelOf(ErrorLogger.LogKind.EXCEPTION),
                    null != e.getMessage() ? e.getMessage() : e.getClass().getSimpleName(), -1);
            decodeString(18, '\u2103', 138).intern();
        }
        long delta = endTime - startTime;
        if (0 < delta) {
            ParamStore.getInstance().recordLatency(delta);
        }
    }
}
