package com.lordatra.smi.store;

import com.lordatra.smi.config.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * One recorded SDK event (time, count, tags, server response, whether it is to be uploaded), and the
 * static loggers that queue such events for the upload tasks.
 */
public final class ErrorLogger {

    public enum EventType { SERVICE, REPORT, ERROR, PARAMS, UPLOAD, CONFIG }

    public enum TagCodes { STORAGE_ERROR }

    public enum LogKind { HTTP_ERROR, EXCEPTION, SUCCESS, E_ERROR, GENERAL, INFO, WARNING, HTTP_STATUS }

    private static final int MAX_QUEUED = 1000;

    private final String timestamp;
    private final String errorsCount;
    private final HashMap tags;
    private final String response;
    private final boolean upload;

    public ErrorLogger(String timestamp, String errorsCount, HashMap tags, String response, boolean upload) {
        this.timestamp = timestamp;
        this.errorsCount = errorsCount;
        this.tags = tags;
        this.response = response;
        this.upload = upload;
    }

    /** Queues an event (label, kind, message, code) for the next pending upload. */
    public static void report(String label, String kind, String message, int code) {
        HashMap<String, String> tags = new HashMap<>();
        tags.put("label", label);
        tags.put("kind", kind);
        tags.put("code", Integer.toString(code));
        synchronized (DeviceUtils.deferredQueue) {
            if (DeviceUtils.deferredQueue.size() == MAX_QUEUED) {
                DeviceUtils.deferredQueue.poll();
            }
            DeviceUtils.deferredQueue.offer(new ErrorLogger(Long.toString(System.currentTimeMillis()), "1", tags,
                    message, true));
        }
    }

    /** The lower-case name of an event type, tag code or log kind. */
    public static String labelOf(Enum<?> value) {
        return value.name().toLowerCase();
    }

    /** The events waiting for the periodic upload. */
    public static JSONObject buildPendingPayload() throws JSONException {
        return payloadOf(DeviceUtils.pendingEvents);
    }

    /** The events waiting for the retried upload. */
    public static JSONObject buildRetryPayload() throws JSONException {
        return payloadOf(DeviceUtils.retryEvents);
    }

    private static JSONObject payloadOf(Queue<ErrorLogger> queue) throws JSONException {
        JSONArray events = new JSONArray();
        for (ErrorLogger event : queue) {
            if (event.upload) {
                events.put(event.toJson());
            }
        }
        return new JSONObject().put("events", events);
    }

    private JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("timestamp", timestamp);
        json.put("count", errorsCount);
        json.put("response", response);
        JSONObject tagJson = new JSONObject();
        if (tags != null) {
            for (Object entry : tags.entrySet()) {
                Map.Entry tag = (Map.Entry) entry;
                tagJson.put(String.valueOf(tag.getKey()), String.valueOf(tag.getValue()));
            }
        }
        return json.put("tags", tagJson);
    }
}
