package com.lordatra.smi.usage;

import android.text.TextUtils;

import com.cipher.util.CharMath;
import com.lordatra.smi.config.SessionState;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SessionLog {
    private static char[] table = {};
    private static char cipherKey = '\u0006';

    private volatile StringBuilder durations;
    private volatile StringBuilder timestamps;
    private volatile StringBuilder hours;

    public SessionLog() {
        durations = new StringBuilder();
        timestamps = new StringBuilder();
        hours = new StringBuilder();
    }

    public SessionLog(String timestamps, String durations, String hours) {
        if (timestamps == null || timestamps.isEmpty()) {
            this.timestamps = new StringBuilder();
        } else {
            this.timestamps = new StringBuilder(timestamps);
        }
        if (durations == null || durations.isEmpty()) {
            this.durations = new StringBuilder();
        } else {
            this.durations = new StringBuilder(durations);
        }
        if (hours == null || hours.isEmpty()) {
            this.hours = new StringBuilder();
        } else {
            this.hours = new StringBuilder(hours);
        }
    }

    public final String getDurations() {
        return durations.toString();
    }

    public final String getTimestamps() {
        return timestamps.toString();
    }

    public final String getHours() {
        return hours.toString();
    }

    public final synchronized void recordDuration(long duration) {
        durations.append(duration + decodeString((byte) 31, 1, "").intern());
    }

    public final synchronized void recordTime(long seconds) {
        timestamps.append(String.valueOf(seconds) + decodeString((byte) 31, 1, "").intern());
        StringBuilder sb = new StringBuilder();
        Calendar calendar = new GregorianCalendar();
        long startTime = SessionState.getInstance().getStartTime();
        calendar.setTimeInMillis(System.currentTimeMillis() - startTime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        decodeString((byte) 14, 7, "").intern();
        decodeString((byte) 82, 15, "").intern();
        hours.append(sb.append(hour).append(decodeString((byte) 31, 1, "").intern()).toString());
    }

    public final JSONObject toJson() {
        try {
            String timestampsJson = timestamps.toString();
            String hoursJson = hours.toString();
            if (timestampsJson != null && timestampsJson.length() > 0
                    && hoursJson != null && hoursJson.length() > 0) {
                JSONObject json = new JSONObject();
                JSONArray hourArray = new JSONArray();
                JSONArray timestampArray = new JSONArray();

                for (String hour : splitRecords(hoursJson)) {
                    hourArray.put(Integer.valueOf(hour));
                }

                for (String timestamp : splitRecords(timestampsJson)) {
                    timestampArray.put(Integer.valueOf(timestamp));
                }

                json.put(decodeString((byte) 103, 2, "").intern(), hourArray);
                json.put(decodeString((byte) 2, 6, "").intern(), timestampArray);
                decodeString((byte) 14, 7, "").intern();
                decodeString((byte) 122, 15, "").intern();
                return json;
            }
            decodeString((byte) 14, 7, "").intern();
            decodeString((byte) 3, 25, "").intern();
            return null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Decodes an obfuscated string, two characters at a time, through a character grid.
    private static String decodeString(byte key, int caseValue, String iv) {
        char[] seed = iv != null ? java.util.Arrays.copyOf(iv.toCharArray(), caseValue) : null;
        char[] charTable = table;
        char iterationNumber = cipherKey;
        char[] byteArray = new char[caseValue];
        if (caseValue % 2 != 0) {
            caseValue--;
            byteArray[caseValue] = (char) (seed[caseValue] - key);
        }
        if (caseValue > 1) {
            for (int i1 = 0; i1 < caseValue; i1 += 2) {
                char value = seed[i1];
                int value2 = i1 + 1;
                char value3 = seed[value2];
                if (value == value3) {
                    byteArray[i1] = (char) (value - key);
                    byteArray[value2] = (char) (value3 - key);
                } else {
                    int row = CharMath.rowOf(value, iterationNumber);
                    int column = CharMath.colOf(value, iterationNumber);
                    int value4 = CharMath.rowOf(value3, iterationNumber);
                    int value5 = CharMath.colOf(value3, iterationNumber);
                    int value_index, value2_index;
                    if (column == value5) {
                        value_index = CharMath.mapRow(row, iterationNumber);
                        value2_index = CharMath.mapRow(value4, iterationNumber);
                        value_index = CharMath.cellIndex(value_index, column, iterationNumber);
                        value2_index = CharMath.cellIndex(value2_index, value5, iterationNumber);
                        byteArray[i1] = charTable[value_index];
                        byteArray[value2] = charTable[value2_index];
                    } else {
                        if (row == value4) {
                            value_index = CharMath.mapRow(column, iterationNumber);
                            value2_index = CharMath.mapRow(value5, iterationNumber);
                            int cellRow = CharMath.cellIndex(row, value_index, iterationNumber);
                            int cellRow2 = CharMath.cellIndex(value4, value2_index, iterationNumber);
                            byteArray[i1] = charTable[cellRow];
                            byteArray[value2] = charTable[cellRow2];
                        } else {
                            int v53 = CharMath.cellIndex(row, value5, iterationNumber);
                            int v42 = CharMath.cellIndex(value4, column, iterationNumber);
                            byteArray[i1] = charTable[v53];
                            byteArray[value2] = charTable[v42];
                        }
                    }
                }
            }
        }
        return new String(byteArray);
    }

    private static String[] splitRecords(String stringToSplit) {
        StringBuilder sb = new StringBuilder(stringToSplit);
        sb.deleteCharAt(sb.lastIndexOf(decodeString((byte) 31, 1, "").intern()));
        String split[] = TextUtils.split(sb.toString(), decodeString((byte) 31, 1, "").intern());
        return split;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
