package com.lordatra.smi.usage;

import java.util.HashMap;

/**
 * Round-trip times of the SDK's server requests, handed on as event parameters with the next
 * pending upload.
 */
public final class ParamStore {

    private static ParamStore instance;

    private int count;
    private long total;
    private long last;

    private ParamStore() {
    }

    public static synchronized ParamStore getInstance() {
        if (instance == null) {
            instance = new ParamStore();
        }
        return instance;
    }

    public synchronized void recordLatency(long millis) {
        count++;
        total += millis;
        last = millis;
    }

    /** The latency figures recorded since the last call; empty when there are none. */
    public synchronized HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        if (count > 0) {
            params.put("latencyCount", Integer.toString(count));
            params.put("latencyAverage", Long.toString(total / count));
            params.put("latencyLast", Long.toString(last));
            count = 0;
            total = 0;
        }
        return params;
    }
}
