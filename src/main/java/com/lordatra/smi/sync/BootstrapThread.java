package com.lordatra.smi.sync;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.text.Builders;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.config.ConnectivityChecker;
import com.lordatra.smi.config.DeviceUtils;
import com.lordatra.smi.util.SharedPreferencesHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thread that loads the stored config and starts the config sync and report threads.
 */
public final class BootstrapThread extends Thread {
    private boolean stopped = false;
    /**
     * SIM operator for this device.
     */
    private String simOperator;

    private final Context context;
    private static String queryString;

    /**
     * Session info for this device.
     */
    public static AccountInfo session = null;

    private static boolean ready = false;
    private static boolean enabled = true;

    public BootstrapThread(Context context) {
        super();
        this.context = context;
    }

    public static void setReady(boolean status) {
        ready = status;
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean status) {
        enabled = status;
    }

    public static String getRemoteId() {
        return remoteSettings.getThird();
    }

    public static String getRemoteToken() {
        return remoteSettings.getSecond();
    }

    public static String getConfigValue() {
        return remoteSettings.getFirst();
    }

    /**
     * Remote config.
     */
    public static ConnectivityCheck config = null;

    /**
     * Remote settings.
     */
    public static ServerConfig remoteSettings = null;

    /**
     * Sync state; set to 0 when the stored config has expired or the sync was interrupted.
     */
    public static int state = 1;

    /**
     * Value read from the secure settings when the class is loaded.
     */
    public static String secureSetting;

    /**
     * Query string.
     */
    public static void setQueryString(String s) {
        queryString = s;
        decode('\ub54a', 0, 21).intern();
        decode('\u3efc', 36, 15).intern();
    }

    public static void resetPackages(List<String> packages) {
        if(packages != null) {
            if(!packages.isEmpty()) {
                for (String p : packages) {
                    decode('\ub54a', 0, 21).intern();
                    decode('\u802b', 546, 21).intern();
                    resetPackage(p);
                }
            }
        }
        String packageName = SmiManager.getInstance().getPackageName();
        decode('\ub54a', 0, 21).intern();
        decode('\u317e', 567, 28).intern();
        resetPackage(packageName);
    }

    private static void resetPackage(String packageName) {
        if (SmiManager.getInstance().getContext() != null) {
            clearStoredValues(packageName);
            registerSession(packageName);
            return;
        }
        decode('\ub54a', 0, 21).intern();
        decode('\u39b2', 506, 40).intern();
    }

    /**
     * Table for decoding the obfuscated strings.
     */
    private static char[] decodeTable;
    private static long xorKey;

    static {
        initDecodeTable();
        secureSetting = Settings.Secure.getString(SmiManager.getInstance().getContext().getContentResolver(), decode('\uf7f5', 929, 10).intern());
        queryString = decode('\0', 939, 2).intern();
    }

    private static String decode(char key, int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (decodeTable[offset + i] ^ i * xorKey ^ key);
        }
        return new String(chars);
    }

    public static String getQueryString() {
        decode('\ub54a', 0, 21).intern();
        decode('\0', 21, 15).intern();
        return queryString;
    }

    /**
     * Whether a session key or valid remote data is available.
     */
    public static boolean shouldRun() {
        if(hasSessionKey() || hasRemoteData()) {
            return true;
        }
        return false;
    }

    /**
     * Register the session.
     */
    public static void registerSession(String packageName) {
        DeviceUtils.setSessionId(packageName);
        DeviceUtils.reset();
        ConnectivityChecker.getInstance().forceCheck();
        List<String> removeKeys = new ArrayList<>();
        removeKeys.add(SharedPreferencesHelper.prefixKey(decode('\0', 304, 4).intern(), packageName));
        removeKeys.add(SharedPreferencesHelper.prefixKey(decode('\0', 595, 9).intern(), packageName));
        removeKeys.add(SharedPreferencesHelper.prefixKey(decode('\0', 604, 15).intern(), packageName));
        SharedPreferencesHelper.removeAll(removeKeys);
    }

    /**
     * Removes the stored values for the given package.
     */
    public static void clearStoredValues(String packageName) {
        List<String> removeKeys = new ArrayList<>();
        removeKeys.add(SharedPreferencesHelper.prefixKey(decode('\0', 288, 3).intern(), packageName));
        removeKeys.add(SharedPreferencesHelper.prefixKey(decode('\ue644', 291, 4).intern(), packageName));
        removeKeys.add(SharedPreferencesHelper.prefixKey(decode('\0', 295, 5).intern(), packageName));
        removeKeys.add(SharedPreferencesHelper.prefixKey(decode('\u6cb1', 300, 4).intern(), packageName));
        removeKeys.add(SharedPreferencesHelper.prefixKey(decode('\ud0a0', 308, 9).intern(), packageName));
        removeKeys.add(SharedPreferencesHelper.prefixKey(decode('\udb63', 398, 4).intern(), packageName));
        removeKeys.add(SharedPreferencesHelper.prefixKey(decode('\u62dc', 419, 3).intern(), packageName));
        removeKeys.add(SharedPreferencesHelper.prefixKey(decode('\u3c61', 619, 10).intern(), packageName));
        removeKeys.add(SharedPreferencesHelper.prefixKey(decode('\ufa23', 629, 17).intern(), packageName));
        SharedPreferencesHelper.removeAll(removeKeys);
        ConfigSyncThread.clearCachedValue(packageName);
    }

    /**
     * Reads the SIM operator and stores it; returns whether it differs from a previously stored one.
     */
    private boolean checkSim() throws Exception {
        TelephonyManager pManager = (TelephonyManager) this.context.getSystemService(decode('\u3f1b', 646, 5).intern());
        if (pManager == null) {
            throw new Exception(decode('\0', 651, 31).intern());
        }
        simOperator = pManager.getSimOperator();
        DeviceInfo.simOperator = simOperator;

        String simOperatorName = pManager.getSimOperatorName();
        DeviceInfo.simOperatorName = simOperatorName;

        String storedOperator = SharedPreferencesHelper.getString(decode('\0', 682, 7).intern(), "");
        boolean changed;
        if (storedOperator.equals(simOperator)) {
            changed = false;
        } else {
            changed = !storedOperator.isEmpty();
            SharedPreferencesHelper.putString(decode('\0', 682, 7).intern(), simOperator);
        }
        decode('\ub54a', 0, 21).intern();
        decode('\u63b5', 689, 17).intern();
        return changed;
    }

    /**
     * Run this thread.
     */
    @Override
    public final void run() {
        String tag = decode('\ub54a', 0, 21).intern();

        try {
            DeviceInfo.secureSetting = secureSetting;

            Log.i(tag, decode('\uf5be', 51, 12).intern() + secureSetting + decode('\u7d72', 63, 15).intern() + decode('\0', 78, 5).intern());

            if(checkSim()) {
                decode('\0', 83, 41).intern();
                String pString = decode('\0', 124, 1).intern() + decode('\u3ba6', 125, 3).intern();
                queryString += pString;
                List<String> packages = SmiManager.getInstance().getAllowedPackages();
                resetPackages(packages);
            }

            if (DeviceUtils.isRestricted()) {
                return;
            }

            if (DeviceUtils.isBlocked(this.context)) {
                return;
            }

            if(checkAndMark()) {
                decode('\u3120', 128, 49).intern();
                String op = decode('\0', 124, 1).intern() + decode('\0', 177, 5).intern();
                queryString += op;
                List<String> packages = SmiManager.getInstance().getAllowedPackages();
                resetPackages(packages);
            }
        } catch (Exception e) {
            decode('\0', 182, 32).intern();
        }

        if (!loadConfig()) {
            if (!ConfigSyncThread.isBlocked()) {
                Thread configThread = new ConfigSyncThread(this.context);
                try {
                    configThread.start();
                    configThread.join();
                } catch (InterruptedException e) {
                    state = 0;
                    decode('\0', 214, 34).intern();
                }
            }
        }

        // Fallback
        if(config == null) {
            config = new ConnectivityCheck();
        }

        // Fallback
        if(remoteSettings == null) {
            remoteSettings = new ServerConfig();
        }

        // Ready once the stored or synced config left the sync state good
        setReady(1 == state);

        DeviceUtils.flushPending();

        if ( (1 == state) && !syncPending()) {
            String pRemoteAcc = BootstrapThread.session.accountId;
            String pPayload = ReportThread.getLastMessage();
            String pQuery = null;
            if (null != pRemoteAcc) {
                if ((pPayload != null) && (!pPayload.isEmpty())) {
                    StringBuilder accountString = Builders.newBuilder(pRemoteAcc);
                    String p = decode('\u5450', 270, 18).intern();
                    accountString.append(p).append(pPayload);
                    pQuery = accountString.toString();
                } else {
                    StringBuilder accountString = Builders.newBuilder(pRemoteAcc);
                    String p = decode('\u5450', 270, 18).intern();
                    accountString.append(p);
                    pQuery = accountString.toString();
                }
            }

            if(config.getStatus().isValid()) {
                pQuery = config.getStatus().getUrl();
            }

            if (null != pQuery) {
                Thread reportThread = new ReportThread(pQuery, this.context);
                try {
                    reportThread.start();
                    reportThread.join();
                    return;
                } catch (InterruptedException e) {
                    decode('\u2202', 248, 22).intern();
                    return;
                }
            }
        }
    }

    /**
     * Checks the stored marker value and marks it as handled.
     * Return: whether a different, non-empty value was stored before
     */
    private static boolean checkAndMark() {
        String accValue = SharedPreferencesHelper.getString(decode('\u8908', 475, 7).intern(), "");
        boolean result;
        if (accValue.equals(decode('\0', 78, 5).intern())) {
            result = false;
        } else {
            result = !accValue.isEmpty();
            SharedPreferencesHelper.putString(decode('\u8908', 475, 7).intern(), decode('\0', 78, 5).intern());
        }
        decode('\ub54a', 0, 21).intern();
        decode('\0', 482, 24).intern();
        return result;
    }

    /**
     * Check session key exists.
     */
    private static boolean hasSessionKey() {
        if(session != null) {
            return (session.accountId != null) && (!session.accountId.isEmpty());
        }
        return false;
    }

    /**
     * Check the remote config has a valid status with a non-empty URL.
     */
    private static boolean hasRemoteData() {
        if(config != null) {
            if (config.getStatus().isValid()) {
                return (config.getStatus().getUrl() != null) && (!config.getStatus().getUrl().isEmpty());
            }
        }
        return false;
    }

    /**
     * Check if messages exist for sender service.
     */
    private boolean syncPending() {
        if(ConfigSyncThread.getSendFlag() || stopped) {
            stopped = false;
            return false;
        }
        if (!SharedPreferencesHelper.contains(SharedPreferencesHelper.prefixKey(decode('\0', 304, 4).intern(),
                SmiManager.getInstance().getPackageName()))) {
            decode('\ub54a', 0, 21).intern();
            decode('\0', 463, 12).intern();
            return false;
        }
        try {
            if (ReportThread.getLastMessage().isEmpty()) {
                String packageName = SmiManager.getInstance().getPackageName();
                String key = decode('\0', 304, 4).intern();
                key = SharedPreferencesHelper.prefixKey(key, packageName);
                String pData = SharedPreferencesHelper.getString(key, "");

                String pDecrypted = AesCipher.getInstance().decrypt(pData);
                if (!pDecrypted.isEmpty()) {
                    ReportThread.setLastMessage(pDecrypted);
                }
            }
        } catch (Exception e) {
            decode('\ub54a', 0, 21).intern();
            decode('\uf72e', 422, 10).intern();
            decode('\ub54a', 0, 21).intern();
            decode('\0', 463, 12).intern();
            return false;
        }

        decode('\ub54a', 0, 21).intern();
        decode('\0', 463, 12).intern();
        return true;
    }

    /**
     * Loads the stored config for this package.
     */
    private boolean loadConfig() {
        if(DeviceUtils.debugMode) {
        }

        long exp = ConfigSyncThread.getExpiryTime();
        boolean loaded = true;

        if (exp != -1L) {
            if (0L != exp && System.currentTimeMillis() >= exp) {
                state = 0;
                stopped = true;
                loaded = false;
            } else if (session == null) {
                try {
                    AesCipher pCipher = AesCipher.getInstance();
                    String packageName = SmiManager.getInstance().getPackageName();

                    String activated = SharedPreferencesHelper.getString(SharedPreferencesHelper.prefixKey(decode('\0', 288, 3).intern(), packageName), null);
                    String remoteId = SharedPreferencesHelper.getString(SharedPreferencesHelper.prefixKey(decode('\ue644', 291, 4).intern(), packageName), null);
                    String remoteToken = SharedPreferencesHelper.getString(SharedPreferencesHelper.prefixKey(decode('\0', 295, 5).intern(), packageName), null);
                    String loggedInUser = SharedPreferencesHelper.getString(SharedPreferencesHelper.prefixKey(decode('\u6cb1', 300, 4).intern(), packageName), null);
                    String storedMessage = SharedPreferencesHelper.getString(SharedPreferencesHelper.prefixKey(decode('\0', 304, 4).intern(), packageName), null);
                    String userToken = SharedPreferencesHelper.getString(SharedPreferencesHelper.prefixKey(decode('\ud0a0', 308, 9).intern(), packageName), null);
                    SharedPreferencesHelper.getLong(SharedPreferencesHelper.prefixKey(decode('\u121e', 317, 4).intern(), packageName), -1L);
                    String settingsData = SharedPreferencesHelper.getString(SharedPreferencesHelper.prefixKey(decode('\u2988', 321, 9).intern(), packageName), null);

                    if (activated != null) {
                        pCipher.decrypt(activated);
                    }

                    String remoteIdValue = null;
                    if (remoteId != null) {
                        remoteIdValue = pCipher.decrypt(remoteId);
                    }

                    String remoteTokenValue = null;
                    if (remoteToken != null) {
                        remoteTokenValue = pCipher.decrypt(remoteToken);
                    }

                    if (loggedInUser != null) {
                        pCipher.decrypt(loggedInUser);
                    }

                    String message;
                    if (storedMessage != null) {
                        message = pCipher.decrypt(storedMessage);
                    } else {
                        message = null;
                    }

                    String userTokenValue;
                    if (userToken != null) {
                        userTokenValue = pCipher.decrypt(userToken);
                        FlagStore.getInstance().setEnabled(true);
                    } else {
                        userTokenValue = null;
                    }

                    if (null != message) {
                        if (!message.isEmpty()) {
                            ReportThread.setLastMessage(message);
                        }
                    }

                    decode('\ub54a', 0, 21).intern();
                    decode('\0', 330, 31).intern();
                    decode('\u3bcb', 361, 9).intern();
                    decode('\0', 370, 10).intern();
                    decode('\ue4c6', 380, 9).intern();
                    decode('\0', 389, 9).intern();

                    session = new AccountInfo(remoteIdValue, remoteTokenValue, userTokenValue, settingsData);

                    config = new ConnectivityCheck();
                    String configKey = SharedPreferencesHelper.prefixKey(decode('\udb63', 398, 4).intern(), packageName);
                    if (SharedPreferencesHelper.contains(configKey)) {
                        String configData = SharedPreferencesHelper.getString(configKey, null);
                        if (configData != null) {
                            JSONObject object = new JSONObject(configData);
                            try {
                                config = new ConnectivityCheck(object);
                            } catch (JSONException e) {
                                decode('\ub54a', 0, 21).intern();
                                decode('\u0181', 402, 17).intern();
                            }
                        }
                    }

                    remoteSettings = new ServerConfig();
                    String settingsKey = SharedPreferencesHelper.prefixKey(decode('\u62dc', 419, 3).intern(), packageName);
                    if (SharedPreferencesHelper.contains(settingsKey)) {
                        String remoteSettingsData = SharedPreferencesHelper.getString(settingsKey, null);
                        if (remoteSettingsData != null) {
                            JSONObject object = new JSONObject(remoteSettingsData);
                            try {
                                remoteSettings = new ServerConfig(object);
                            } catch (JSONException e) {
                                decode('\ub54a', 0, 21).intern();
                                decode('\u0181', 402, 17).intern();
                            }
                        }
                    }
                } catch (Exception e) {
                    if (config == null) {
                        config = new ConnectivityCheck();
                    }

                    decode('\ub54a', 0, 21).intern();
                    decode('\uf72e', 422, 10).intern();
                }
            }
        } else {
            state = 0;
            stopped = true;
            loaded = false;
        }

        Log.i(decode('\ub54a', 0, 21).intern(), decode('\0', 432, 31).intern() + loaded);
        return loaded;
    }

    /**
     * Init decode table.
     */
    public static void initDecodeTable() {
        try {
            xorKey = 485963740194123826L;
            char[] table = new char[941];
            ByteBuffer.wrap(new String(new char[941 * 2])
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 941);
            decodeTable = table;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Get the status code.
     */
    public static int getStatusCode() {
        decode('\ub54a', 0, 21).intern();
        if (SharedPreferencesHelper.getPreferences() == null) {
            decode('\uc779', 706, 73).intern();
            return 100000;
        }

        final long expiresAt = ConfigSyncThread.getExpiryTime();
        if (expiresAt == 0L) {
            decode('\0', 779, 19).intern();
            return 100004;
        }

        String pkg = SmiManager.getInstance().getPackageName();
        String sKey = SharedPreferencesHelper.prefixKey(decode('\0', 604, 15).intern(), pkg);
        int result = SharedPreferencesHelper.getInt(sKey, -1);
        if (result > 0) {
            decode('\0', 798, 35).intern();
            return result;
        } else {
            if (expiresAt != -1L) {
                String accKey = SharedPreferencesHelper.prefixKey(decode('\0', 295, 5).intern(), pkg);
                String mCode = SharedPreferencesHelper.getString(accKey, "");
                if (!mCode.isEmpty()) {
                    return result;
                }
                decode('\ue7ac', 833, 96).intern();
                return 100001;
            }

            decode('\uc779', 706, 73).intern();
            return 100000;
        }
    }

    /**
     * Rethrows the given throwable without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
