package com.lordatra.smi.config;

import android.content.Context;
import android.os.Build;

import com.lordatra.smi.SmiIntentService;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.sync.ConfigSyncThread;
import com.lordatra.smi.sync.StringDecryptor;
import com.lordatra.smi.sync.TokenHasher;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONObject;

public class ConnectivityChecker {

    private static final int    PROBE_TIMEOUT  = 3000;

    static {
        initTables();
    }

    private static ConnectivityChecker instance;

    private int intervalMinutes = 60;
    private long nextCheckTime = 0;
    private boolean cachedResult = false;
    private boolean enabled = false;
    private boolean paused = false;
    // When set, the next check runs regardless of the interval.
    private boolean checkForced = false;

    private ConnectivityChecker() {
    }

    public static void initTables() {
        xorKey = 1837945080260567400L;
        decodeTable = new char[361];
    }

    private static char[] decodeTable;
    private static long xorKey;

    // Decodes a string stored in the table at the given offset.
    private static String decodeString(final char key, final int length, final int offset) {
        final char[] array = new char[length];
        int i = 0;
        while (i < length) {
            array[i] = (char)(decodeTable[offset + i] ^ i * xorKey ^ key);
            ++i;
        }
        final String s = new String(array);
        return s;
    }

    private static boolean probeServer() {
        decodeString('\0', 16, 0).intern();
        HttpURLConnection conn = null;
        BufferedWriter out = null;
        OutputStreamWriter os = null;
        boolean result = true;
        try {
            URL url = new URL(decodeString('\u2b27', 51, 180).intern());
            conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            conn.setReadTimeout(PROBE_TIMEOUT);
            conn.setConnectTimeout(PROBE_TIMEOUT);
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod(decodeString('\0', 4, 231).intern());
            conn.setRequestProperty(decodeString('\0', 13, 235).intern(), SmiIntentService.getSdkKey());
            final String timeTokenHeader = decodeString('\u136f', 19, 248).intern();
            conn.setRequestProperty(timeTokenHeader, TokenHasher.buildTimeToken());
            final String key2SDKVersion = decodeString('\0', 9, 267).intern();
            conn.setRequestProperty(key2SDKVersion,
                    new StringBuilder().append(StringDecryptor.KeyConstants.banner)
                            .append(Build.VERSION.RELEASE).toString());
            final String key1AcceptJson = decodeString('\ub77c', 12, 276).intern();
            conn.setRequestProperty(key1AcceptJson, decodeString('\0', 16, 288).intern());
            final Context context = SmiManager.getInstance().getContext();
            final ConfigSyncThread configSync = new ConfigSyncThread(context);
            final JSONObject payload = configSync.buildPayload();
            os = new OutputStreamWriter(conn.getOutputStream());
            out = new BufferedWriter(os);
            out.write(payload.toString());
            out.flush();
            final int responseCode = conn.getResponseCode();
            decodeString('\u9091', 15, 304).intern();
            // Redirects count as a failed probe.
            if (HttpURLConnection.HTTP_OK != responseCode
                    && (HttpURLConnection.HTTP_MOVED_TEMP == responseCode || HttpURLConnection.HTTP_MOVED_PERM == responseCode)) {
                result = false;
            }
        }
        catch (Exception ex) {
            decodeString('\0', 12, 330).intern();
            result = false;
        }
        finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (os != null) {
                    os.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            catch (Exception ex) {
                decodeString('\0', 11, 319).intern();
            }
        }
        decodeString('\0', 19, 342).intern();
        return result;
    }

    public static synchronized ConnectivityChecker getInstance() {
        if (ConnectivityChecker.instance == null) {
            synchronized (ConnectivityChecker.class) {
                if (ConnectivityChecker.instance == null) {
                    ConnectivityChecker.instance = new ConnectivityChecker();
                }
            }
        }
        return ConnectivityChecker.instance;
    }

    public final void setEnabled(final boolean enabled) {
        decodeString('\0', 16, 0).intern();
        decodeString('\0', 25, 67).intern();
        this.enabled = enabled;
    }

    public final void setIntervalMinutes(final int intervalMinutes) {
        decodeString('\0', 16, 0).intern();
        decodeString('\0', 26, 16).intern();
        this.intervalMinutes = intervalMinutes;
    }

    public final void setPaused(final boolean paused) {
        this.paused = paused;
    }

    public final void forceCheck() {
        this.checkForced = true;
    }

    private boolean isConnected() {
        if (this.isCheckDue()) {
            final boolean connected = probeServer();
            this.cachedResult = connected;
            this.nextCheckTime = System.currentTimeMillis() + this.intervalMinutes * 60000;
            decodeString('\0', 16, 0).intern();
            decodeString('\u8de7', 25, 42).intern();
        }
        decodeString('\0', 16, 0).intern();
        decodeString('\ub607', 20, 129).intern();
        return this.cachedResult;
    }

    private boolean isCheckDue() {
        if (this.checkForced) {
            decodeString('\0', 16, 0).intern();
            decodeString('\u3c5e', 22, 92).intern();
            this.checkForced = false;
            return true;
        }
        decodeString('\0', 16, 0).intern();
        decodeString('\0', 15, 114).intern();
        return System.currentTimeMillis() > this.nextCheckTime;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean shouldProbe() {
        if (!this.paused && this.enabled && !isConnected()) {
            decodeString('\0', 16, 0).intern();
            decodeString('\u5283', 31, 149).intern();
            return true;
        }
        decodeString('\0', 16, 0).intern();
        decodeString('\u5283', 31, 149).intern();
        return false;
    }

}
