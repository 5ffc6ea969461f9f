package com.lordatra.smi.retry;

import android.content.Context;

import com.lordatra.smi.SdState;
import com.lordatra.smi.config.NetworkType;
import com.lordatra.smi.config.SessionState;
import com.lordatra.smi.usage.AnalyticsReporter;
import com.lordatra.smi.usage.TrafficMonitor;

/**
 * Provides configurable status messages for SD states.
 */
public final class SdStatusMessages {

    private static long xorKey;
    private static char[] stringPool;

    static {
        initKeys();
        String defaultText = decodeString(25, (char) 0, 133).intern();
        decodeString(5, (char) 0, 100).intern();
        availableMessage = decodeString(28, (char) 12636, 105).intern();
        // Every other message starts out with the same default text
        defaultMessage = defaultText;
        messageCode4 = defaultText;
        messageCode5 = defaultText;
        messageCode6 = defaultText;
        messageCode7 = defaultText;
        messageCode8 = defaultText;
        messageCode9 = defaultText;
        formatTemplate = decodeString(9, (char) 0, 158).intern();
    }

    private static Context context;

    private static String availableMessage;
    private static String defaultMessage;
    private static String messageCode5;
    private static String messageCode4;
    private static String messageCode6;
    private static String messageCode7;
    private static String messageCode8;
    private static String messageCode9;
    private static String formatTemplate;

    private static int statusCode = -1;
    private static boolean reported = false;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    private static String decodeString(int length, char key, int i) {
        char[] buf = new char[length];
        int j = 0;
        while (j < length) {
            buf[j] = (char) (stringPool[i + j] ^ (xorKey * j) ^ key);
            ++j;
        }
        return new String(buf);
    }

    public static void initKeys() {
        xorKey = -4979423224836765591L;
        stringPool = new char[167];
    }

    /**
     * Set custom status messages for SD and network errors
     *
     * @param availableMsg  Available message
     * @param defaultMsg Default message for all states
     * @param msgCode4 Custom message for code 4
     * @param msgCode5 Custom message for code 5
     * @param msgCode6 Custom message for code 6
     * @param msgCode7 Custom message for code 7
     * @param msgCode8 Custom message for code 8
     * @param msgCode9 Custom message for code 9
     * @param newFormat new format message
     */
    public static void setMessages(String availableMsg, String defaultMsg, String msgCode4, String msgCode5, String msgCode6, String msgCode7, String msgCode8, String msgCode9, String newFormat) {
        SdStatusMessages.availableMessage = availableMsg;
        SdStatusMessages.defaultMessage = defaultMsg;
        SdStatusMessages.messageCode4 = msgCode4;
        SdStatusMessages.messageCode5 = msgCode5;
        SdStatusMessages.messageCode6 = msgCode6;
        SdStatusMessages.messageCode7 = msgCode7;
        SdStatusMessages.messageCode8 = msgCode8;
        SdStatusMessages.messageCode9 = msgCode9;
        SdStatusMessages.formatTemplate = newFormat;
    }


    /**
     * Records the given status code.
     *
     * @param code statusCode;
     */
    static public void setStatusCode(int code) {
        String status = decodeString(18,(char) 0, 17).intern();
        statusCode = code;
    }


    /**
     * Get status message for given status code. Automatically
     * sets status code to match provided code.
     *
     * @param code statusCode;
     * @return StatusMessage
     */
    public static String messageFor(final int code) {
        String status = decodeString(17,(char) 0, 0).intern();
        String status1 = decodeString(18,(char) 0, 17).intern();
        String message = "";
        statusCode = code;
        if (code == SdState.SD_AVAILABLE.getStatusCode()) {
            message = availableMessage;
            NetworkType networkType = SessionState.getSettings().getNetworkType();
            if (networkType == NetworkType.NETWORK_A || networkType == NetworkType.NETWORK_B) {
                /*  Get total minutes and megabytes used*/
                message = appendCarrierInfo(message);
            }
            reported = true;
        } else if (code == 4) {
            message = messageCode4;
        } else if (code == 5) {
            message = messageCode5;
        } else if (code == 6) {
            message = messageCode6;
        } else if (code == 7) {
            message = messageCode7;
        } else if (code == 8) {
            message = messageCode8;
        } else if (code == 9) {
            message = messageCode9;
        } else {
            message = defaultMessage;
        }
        return message;
    }

    /**
     * Returns the status message for a given code
     *
     * @param code status code;
     * @return optional message
     */
    public static String getStatusMessage(int code) {

        String msg = "";
        // if AVAILABLE, append bytes and megabytes parameters if configured with parameters
        if (code == SdState.SD_AVAILABLE.getStatusCode()) {
            msg = availableMessage;
            NetworkType networkType = SessionState.getSettings().getNetworkType();
            if (networkType == NetworkType.NETWORK_C || networkType == NetworkType.NETWORK_B) {
                /*  Get total minutes and megabytes used*/
                msg = appendCarrierInfo(msg);
            }

        } else {
            msg = SdStatusMessages.messageFor(code);
        }
        setStatusCode(code);
        return msg;
    }

    private static String appendCarrierInfo(String message) {
        long totalBytes = AnalyticsReporter.getInstance().getUsageCounters().getTotalMinutes();
        AnalyticsReporter.getInstance().getSessionTracker();
        long totalMegs = TrafficMonitor.getTotalMegabytes();
        if (formatTemplate != null && !formatTemplate.isEmpty()) {
            if (totalBytes > 0 && totalMegs > 0 && formatTemplate.contains(decodeString(2,(char) 24925, 35).intern())) {
                if (formatTemplate.contains(decodeString(2,(char) 0, 37).intern())) {
                    String bytesSub = decodeString(2,(char) 24925, 35).intern();
                    String bytesTrack = decodeString(2,(char) 0, 37).intern();
                    String modifiedFormatTemplate = formatTemplate.replace(bytesSub, decodeString(2,(char) 38218, 39).intern())
                            .replace(bytesTrack, decodeString(2,(char) 38218, 39).intern());
                    String infoStr = String.format(modifiedFormatTemplate, totalBytes, totalMegs);
                    message = String.format(decodeString(5,(char) 27783, 41).intern() , message, infoStr);
                }
            }
        }
        return message;
    }

    /**
     * Get Context (internal use)
     *
     */
    public static Context getContext() {
        return context;
    }

    public static boolean shouldReport() {
        boolean result;
        if (reported) {
            if (statusCode == SdState.SD_AVAILABLE.getStatusCode()
                    || statusCode == -1) {
                result = false;
            } else {
                result = true;
            }
        } else {
            result = false;
        }
        reported = false;
        decodeString(26,(char) 0, 46).intern();
        return result;
    }

    public static int getStatusCode() {
        String status = decodeString(28,(char) 61393, 72).intern();
        return statusCode;
    }

}
