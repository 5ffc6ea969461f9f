package com.lordatra.smi.sync;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.text.Builders;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.store.ErrorLogger;
import com.lordatra.smi.http.RequestConfig;
import com.lordatra.smi.http.SmiHttpClient;
import com.lordatra.smi.state.SdkState;
import com.lordatra.smi.usage.ParamStore;
import com.lordatra.smi.util.SharedPreferencesHelper;

import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the SIM operator details to the configuration endpoint and stores
 * the settings returned by the server.
 */
public final class ConfigSyncThread extends Thread {
    private static char[] encodedStrings;
    private static long stringKey;

    private static boolean initialized = false;
    private static long expiryTime = -1;

    private static boolean sendFlag = false;
    private final Context context;

    private int lastStatus = -2;

    static {
        loadStrings();
    }

    public ConfigSyncThread(Context context) {
        this.context = context;
    }

    public static boolean getSendFlag() {
        return sendFlag;
    }

    public static long getExpiryTime() {
        if (-1L == expiryTime) {
            expiryTime = SharedPreferencesHelper.getLong(SharedPreferencesHelper.prefixKey(decrypt('\u6869', 0, 4).intern(),
                    SmiManager.getInstance().getPackageName()), -1L);
            decrypt('\0', 4, 20).intern();
            decrypt('\u4043', 24, 18).intern();
        }
        return expiryTime;
    }

    // Decodes a string from the static character table.
    private static String decrypt(char key, int offset, int length) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            out[i] = (char) (encodedStrings[offset + i] ^ i * stringKey ^ key);
        }
        return new String(out);
    }

    private void saveStatus(String serverResponse) {
        int statusCode = SmiHttpClient.getLastStatusCode();
        decrypt('\0', 4, 20).intern();
        decrypt('\u8a84', 396, 34).intern();

        // Save last retrieved status code in shared preferences
        if (statusCode != 200) {
            String packageName = SmiManager.getInstance().getPackageName();
            HashMap<String, Integer> vals = new HashMap<>();

            vals.put(SharedPreferencesHelper.prefixKey(decrypt('\0', 430, 9).intern(), packageName), statusCode);
            if (-2 != lastStatus) {
                vals.put(SharedPreferencesHelper.prefixKey(decrypt('\0', 439, 15).intern(), packageName), lastStatus);
            }

            SharedPreferencesHelper.putInts(vals);
            if (serverResponse != null)
                SharedPreferencesHelper.putString(SharedPreferencesHelper.prefixKey(decrypt('\0', 454, 13).intern(), packageName), serverResponse);
            BootstrapThread.clearStoredValues(packageName);
            decrypt('\0', 4, 20).intern();
            decrypt('\u198e', 467, 49).intern();
        }
    }

    public static boolean isBlocked() {
        long blockTime = SharedPreferencesHelper.getLong(SharedPreferencesHelper.prefixKey(decrypt('\0', 69, 17).intern(),
                SmiManager.getInstance().getPackageName()), -1L);
        boolean blocked = false;
        if (blockTime > 0) {
            blocked = System.currentTimeMillis() < blockTime;
        }
        decrypt('\0', 4, 20).intern();
        decrypt('\u24ed', 86, 13).intern();
        return blocked;
    }

    public static void resetExpiry() {
        expiryTime = -1;
    }

    public static void clearCachedValue(String packageName) {
        expiryTime = -1;
        SharedPreferencesHelper.remove(SharedPreferencesHelper.prefixKey(decrypt('\u6869', 0, 4).intern(), packageName));
    }

    private static void applyCountryCode(int mcc) {
        if (262 == mcc) {
            try {
                if (!initialized) {
                    String value = BootstrapThread.secureSetting;
                    char[] chars = value.toCharArray();
                    int charlength = value.length();
                    // swap each pair of neighbouring characters
                    for (int idx = 0; idx < charlength; idx = idx + 2) {
                        if (idx < charlength - 1) {
                            char tmp = chars[idx];
                            chars[idx] = chars[idx + 1];
                            chars[idx + 1] = tmp;
                        }
                    }
                    BootstrapThread.secureSetting = TokenHasher.digestHex(new String(chars));
                    initialized = true;
                }
            } catch (Exception ex) {
                decrypt('\0', 4, 20).intern();
                decrypt('\u319d', 42, 17).intern();
                ex.getMessage();
            }
        } else {
            BootstrapThread.secureSetting = Settings.Secure.getString(SmiManager.getInstance().getContext().getContentResolver(),
                    decrypt('\u98d3', 59, 10).intern());
        }
    }

    private static boolean isValidOperator(String simOperator) {
        boolean valid = false;
        if (simOperator != null) {
            valid = simOperator.length() > 4;
        }
        return valid;
    }

    public static void loadStrings() {
        try {
            stringKey = 861839992353461838L;
            char[] cs = new char[748];
            ByteBuffer.wrap(new String(new char[748 * 2])
                    .getBytes("ISO-8859-1")).asCharBuffer().get(cs, 0, 748);
            encodedStrings = cs;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void run() {
        String tag = decrypt('\0', 4, 20).intern();
        SdkState.configured = false;
        Log.i(tag, decrypt('\u5592', 113, 10).intern());
        long tsAfter = 0, tsBefore = System.currentTimeMillis();

        try {
            JSONObject json = buildPayload();
            if (json == null) {
                return;
            }

            String url = decrypt('\uede5', 123, 49).intern();
            boolean useWhiteLists = false;
            if (BootstrapThread.config != null) {
                url = BootstrapThread.config.resolve(decrypt('\uede5', 123, 49).intern());
                useWhiteLists = BootstrapThread.config.isActive();
            }

            new URL(url);
            decrypt('\u1d62', 172, 21).intern();
            decrypt('\u085c', 193, 12).intern();

            String jsonString = json.toString();
            JSONObject serverResponse = SmiHttpClient.postJson(this.context, url, jsonString, useWhiteLists, RequestConfig.ACTIVE);
            tsAfter = System.currentTimeMillis();

            int statusCode = SmiHttpClient.getLastStatusCode();
            decrypt('\0', 205, 28).intern();
            decrypt('\0', 233, 19).intern();
            if (200 != statusCode) {
                BootstrapThread.state = 0;
                Log.i(tag, decrypt('\u04ea', 284, 22).intern() + statusCode);

                int currentStatus = SmiHttpClient.getLastStatusCode();
                if (200 != currentStatus) {
                    lastStatus = currentStatus;
                    saveStatus("");

                    String errorMessage = null;
                    try {
                        if (serverResponse.has(decrypt('\u0508', 334, 4).intern())) {
                            lastStatus = serverResponse.getInt(decrypt('\u0508', 334, 4).intern());
                            Log.i(decrypt('\0', 4, 20).intern(), decrypt('\u0534', 338, 10).intern() + lastStatus);
                        }
                        if (serverResponse.has(decrypt('\0', 348, 5).intern())) {
                            errorMessage = serverResponse.getString(decrypt('\0', 348, 5).intern());
                        }
                    } catch (JSONException e) {
                        decrypt('\0', 4, 20).intern();
                        decrypt('\0', 353, 43).intern();
                    }
                    saveStatus(errorMessage);
                    ErrorLogger.report(ErrorLogger.labelOf(ErrorLogger.EventType.CONFIG),
                            ErrorLogger.labelOf(ErrorLogger.LogKind.HTTP_ERROR), serverResponse.toString(), currentStatus);
                }
            } else {
                Log.i(tag, decrypt('I', 252, 12).intern());
                BootstrapThread.clearStoredValues(SmiManager.getInstance().getPackageName());

                String featureCode = null;
                String featureValue = null;
                String featureExtra = null;
                String featureData = null;
                String featureToken = null;
                String sessionId = null;
                JSONObject connectivityJson = null;
                JSONObject operatorJson = null;
                int expiryMinutes = -1;
                int refreshMinutes = -1;
                try {
                    // Feature values
                    if (serverResponse.has(decrypt('\ud84c', 516, 8).intern())) {
                        JSONObject featureObject = serverResponse.getJSONObject(decrypt('\ud84c', 516, 8).intern());
                        if (featureObject.has(decrypt('\ua279', 524, 3).intern()))
                            featureCode = featureObject.getString(decrypt('\ua279', 524, 3).intern());
                        if (featureObject.has(decrypt('\ube15', 527, 4).intern()))
                            featureValue = featureObject.getString(decrypt('\ube15', 527, 4).intern());
                        if (featureObject.has(decrypt('\ufca6', 531, 5).intern()))
                            featureExtra = featureObject.getString(decrypt('\ufca6', 531, 5).intern());
                        if (featureObject.has(decrypt('\0', 536, 4).intern()))
                            featureData = featureObject.getString(decrypt('\0', 536, 4).intern());
                        if (featureObject.has(decrypt('\0', 540, 9).intern()))
                            featureToken = featureObject.getString(decrypt('\0', 540, 9).intern());
                    }

                    if (serverResponse.has(decrypt('\0', 549, 4).intern())) {
                        connectivityJson = serverResponse.getJSONObject(decrypt('\0', 549, 4).intern());
                        BootstrapThread.config = new ConnectivityCheck(connectivityJson);
                    } else {
                        BootstrapThread.config = new ConnectivityCheck();
                    }

                    int expireIn = serverResponse.has(decrypt('\u74af', 553, 2).intern())
                            ? serverResponse.getInt(decrypt('\u74af', 553, 2).intern()) : 5;
                    long blockedUntil = System.currentTimeMillis() + expireIn * 60 * 1000;

                    SharedPreferencesHelper.putLong(SharedPreferencesHelper.prefixKey(decrypt('\0', 69, 17).intern(),
                            SmiManager.getInstance().getPackageName()), blockedUntil);
                    decrypt('\0', 4, 20).intern();
                    decrypt('\ub93a', 99, 14).intern();

                    if (serverResponse.has(decrypt('\u6869', 0, 4).intern()))
                        expiryMinutes = serverResponse.getInt(decrypt('\u6869', 0, 4).intern());

                    if (serverResponse.has(decrypt('\0', 555, 9).intern()))
                        sessionId = serverResponse.getString(decrypt('\0', 555, 9).intern());

                    if (serverResponse.has(decrypt('\0', 564, 7).intern())) {
                        refreshMinutes = serverResponse.getInt(decrypt('\0', 564, 7).intern());
                        if (-1 == refreshMinutes || 0 == refreshMinutes) refreshMinutes = expiryMinutes * 3;
                    } else refreshMinutes = expiryMinutes * 3;

                    if (serverResponse.has(decrypt('\0', 571, 2).intern())) {
                        JSONObject flagObject = serverResponse.getJSONObject(decrypt('\0', 571, 2).intern());
                        sendFlag = flagObject.getBoolean(decrypt('\ube15', 527, 4).intern());
                    } else {
                        sendFlag = false;
                    }

                    if (serverResponse.has(decrypt('\u90aa', 573, 3).intern())
                            && !serverResponse.isNull(decrypt('\u90aa', 573, 3).intern())) {
                        operatorJson = serverResponse.getJSONObject(decrypt('\u90aa', 573, 3).intern());
                        applyCountryCode(Integer.parseInt((BootstrapThread.remoteSettings = new ServerConfig(operatorJson))
                                .getFirst()));
                    }
                    Log.i(decrypt('\0', 4, 20).intern(), decrypt('\0', 576, 19).intern());
                } catch (JSONException e) {
                    // Keep usable defaults when the response could not be parsed completely
                    if (BootstrapThread.config == null) {
                        BootstrapThread.config = new ConnectivityCheck();
                    }
                    if (BootstrapThread.remoteSettings == null) {
                        BootstrapThread.remoteSettings = new ServerConfig();
                    }
                    decrypt('\0', 4, 20).intern();
                    decrypt('\0', 353, 43).intern();
                }

                long expiry = expiryMinutes;
                long refresh = refreshMinutes;
                BootstrapThread.session = null;
                BootstrapThread.session = new AccountInfo(featureValue, featureExtra, featureToken, sessionId);
                String packageName = SmiManager.getInstance().getPackageName();
                String expiryKey = SharedPreferencesHelper.prefixKey(decrypt('\u6869', 0, 4).intern(), packageName);
                HashMap<String, Long> longValues = new HashMap<>();
                if (expiry != -1L) {
                    expiryTime = expiry;
                    if (0L != expiry) {
                        expiryTime = expiry * 60L * 1000L + System.currentTimeMillis();
                    }
                    longValues.put(expiryKey, expiryTime);
                }
                if (refresh > 0L) {
                    long refreshAt = refresh * 60L * 1000L + System.currentTimeMillis();
                    longValues.put(SharedPreferencesHelper.prefixKey(decrypt('\u1ad1', 595, 10).intern(), packageName), refreshAt);
                }
                SharedPreferencesHelper.putLongs(longValues);

                HashMap<String, String> stringValues = new HashMap<>();
                try {
                    AesCipher encoder = AesCipher.getInstance();
                    if (featureCode != null && featureCode.length() > 8)
                        stringValues.put(SharedPreferencesHelper.prefixKey(decrypt('\ua279', 524, 3).intern(), packageName),
                                encoder.encrypt(featureCode.trim()));
                    if (featureValue != null && featureValue.length() > 8)
                        stringValues.put(SharedPreferencesHelper.prefixKey(decrypt('\ube15', 527, 4).intern(), packageName),
                                encoder.encrypt(featureValue.trim()));
                    if (featureExtra != null && featureExtra.length() > 8)
                        stringValues.put(SharedPreferencesHelper.prefixKey(decrypt('\ufca6', 531, 5).intern(), packageName),
                                encoder.encrypt(featureExtra.trim()));
                    if (featureData != null && featureData.length() > 8)
                        stringValues.put(SharedPreferencesHelper.prefixKey(decrypt('\0', 536, 4).intern(), packageName),
                                encoder.encrypt(featureData.trim()));
                    if (featureToken == null || featureToken.length() <= 8) {
                        FlagStore.getInstance().setEnabled(false);
                    } else {
                        FlagStore.getInstance().setEnabled(true);
                        stringValues.put(SharedPreferencesHelper.prefixKey(decrypt('\0', 540, 9).intern(), packageName),
                                encoder.encrypt(featureToken.trim()));
                    }
                } catch (Exception e) {
                    decrypt('\0', 4, 20).intern();
                    e.getMessage();
                    ErrorLogger.report(ErrorLogger.labelOf(ErrorLogger.EventType.CONFIG),
                            ErrorLogger.labelOf(ErrorLogger.LogKind.HTTP_ERROR), decrypt('\u5b4d', 605, 16).intern() + e, -1);
                }

                if (sessionId != null && !sessionId.isEmpty())
                    stringValues.put(SharedPreferencesHelper.prefixKey(decrypt('\0', 555, 9).intern(), packageName), sessionId);
                if (connectivityJson != null)
                    stringValues.put(SharedPreferencesHelper.prefixKey(decrypt('\0', 549, 4).intern(), packageName),
                            connectivityJson.toString());
                if (operatorJson != null)
                    stringValues.put(SharedPreferencesHelper.prefixKey(decrypt('\u90aa', 573, 3).intern(), packageName),
                            operatorJson.toString());
                SharedPreferencesHelper.putStrings(stringValues);

                String responseCodeKey = SharedPreferencesHelper.prefixKey(decrypt('\0', 430, 9).intern(), packageName);
                if (SharedPreferencesHelper.contains(responseCodeKey)) {
                    SharedPreferencesHelper.remove(responseCodeKey);
                }
                String lastStatusKey = SharedPreferencesHelper.prefixKey(decrypt('\0', 439, 15).intern(), packageName);
                if (SharedPreferencesHelper.contains(lastStatusKey)) {
                    SharedPreferencesHelper.remove(lastStatusKey);
                }
                Log.i(decrypt('\0', 4, 20).intern(), decrypt('\0', 621, 10).intern());
                BootstrapThread.state = 1;
                ErrorLogger.report(ErrorLogger.labelOf(ErrorLogger.EventType.CONFIG),
                        ErrorLogger.labelOf(ErrorLogger.LogKind.SUCCESS), decrypt('\0', 264, 7).intern(), -1);
                Log.i(tag, decrypt('\0', 271, 13).intern());
            }
        } catch (Exception ignored) {
            decrypt('\0', 306, 28).intern();
        }

        long timelineDif = tsAfter - tsBefore;
        if (timelineDif > 0) {
            ParamStore.getInstance().recordLatency(timelineDif);
        }
    }

    public final JSONObject buildPayload() throws JSONException {
        // Retrieving the TelephonyManager to access SIM details.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(decrypt('\0', 631, 5).intern());
        String carrierCode = null;
        String operatorName = null;

        // Fetching the SIM operator name and MCC+MNC if the TelephonyManager is available.
        if (telephonyManager != null) {
            operatorName = telephonyManager.getSimOperatorName();
            carrierCode = telephonyManager.getSimOperator();
        }

        // Validating the MCC+MNC.
        if (!isValidOperator(carrierCode)) {
            return null; // Exit if the operator is invalid.
        }

        // Extracting MCC and MNC from the operator string.
        try {
            int mnc = Integer.parseInt(carrierCode.substring(3));
            int mcc = Integer.parseInt(carrierCode.substring(0, 3));
            carrierCode = mcc + decrypt('\u5dba', 636, 1).intern() + mnc;
            applyCountryCode(mcc);
        } catch (NumberFormatException e) {
            decrypt('\0', 4, 20).intern();
            decrypt('\0', 637, 23).intern();
        }

        // Determining the operator type based on the operator name.
        String operatorType = operatorName.toLowerCase();
        operatorType = (operatorType == null) ? "" :
                operatorType.contains(decrypt('\u9eb7', 689, 6).intern()) ? decrypt('\u9eb7', 689, 6).intern() :
                        operatorType.contains(decrypt('\uf6a0', 695, 8).intern()) ? decrypt('\uf6a0', 695, 8).intern() :
                                operatorType.contains(decrypt('\0', 703, 4).intern()) ? decrypt('\0', 703, 4).intern() :
                                        operatorType.contains(decrypt('\0', 707, 8).intern()) ? decrypt('\0', 707, 8).intern() :
                                                operatorType.contains(decrypt('\0', 715, 6).intern()) ? decrypt('\0', 715, 6).intern() :
                                                        operatorType.contains(decrypt('\u18f5', 721, 6).intern()) ? decrypt('\0', 727, 10).intern() :
                                                                (operatorType.contains(decrypt('\0', 737, 3).intern())
                                                                        || operatorType.contains(decrypt('\u16f2', 740, 4).intern())
                                                                        || operatorType.contains(decrypt('\0', 744, 4).intern()))
                                                                        ? decrypt('\0', 737, 3).intern() : operatorType;

        // Constructing the network JSON object.
        JSONObject networkObject = new JSONObject();
        networkObject.put(decrypt('\0', 660, 2).intern(), operatorType);
        networkObject.put(decrypt('\u7fd4', 662, 7).intern(), carrierCode);
        networkObject.put(decrypt('\0', 669, 6).intern(), SmiManager.getInstance().getPackageName());
        networkObject.put(decrypt('\0', 675, 3).intern(), BootstrapThread.secureSetting);
        networkObject.put(decrypt('\0', 678, 2).intern(), System.currentTimeMillis());

        String queryString = BootstrapThread.getQueryString();
        long expiry = expiryTime;
        networkObject.put(decrypt('\u0dc8', 680, 6).intern(), (-1L != expiry)
                ? Builders.newBuilder(queryString).append(decrypt('\u0a91', 686, 1).intern())
                .append(decrypt('\0', 687, 2).intern()).toString()
                : queryString);

        return networkObject;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
