package com.lordatra.smi.sync;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The connectivity part of the synced config: whether secured posts are used, the status address
 * that replaces the config address, and the endpoint override for reports.
 */
public final class ConnectivityCheck {

    /** Which of the configured addresses the endpoint override is built for. */
    public enum ConfigHolder { PRIMARY, SECONDARY, NONE }

    /** The status address and whether it is to be used. */
    public static final class Status {
        private final boolean valid;
        private final String url;

        Status(boolean valid, String url) {
            this.valid = valid;
            this.url = url;
        }

        public boolean isValid() {
            return valid;
        }

        public String getUrl() {
            return url;
        }
    }

    private final boolean active;
    private final Status status;
    private final boolean overrideEnabled;
    private final String overrideIp;
    private final ConfigHolder mode;
    private RequestUrlBuilder endpointOverride;

    /** The defaults, while no config has been synced. */
    public ConnectivityCheck() {
        active = false;
        status = new Status(false, "");
        overrideEnabled = false;
        overrideIp = null;
        mode = ConfigHolder.NONE;
        refresh();
    }

    public ConnectivityCheck(JSONObject json) throws JSONException {
        active = json.optBoolean("active", false);
        JSONObject statusJson = json.optJSONObject("status");
        status = statusJson != null ? new Status(statusJson.getBoolean("valid"), statusJson.getString("url"))
                : new Status(false, "");
        JSONObject override = json.optJSONObject("endpoint");
        overrideEnabled = override != null && override.getBoolean("enabled");
        overrideIp = override != null ? override.optString("ip", null) : null;
        mode = override != null ? ConfigHolder.valueOf(override.optString("mode", "NONE")) : ConfigHolder.NONE;
        refresh();
    }

    public Status getStatus() {
        return status;
    }

    public RequestUrlBuilder getEndpointOverride() {
        return endpointOverride;
    }

    /** The status address when it is valid and set, else the given one. */
    public String resolve(String url) {
        return status.isValid() && status.getUrl() != null && !status.getUrl().isEmpty() ? status.getUrl() : url;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isSslCheckEnabled() {
        return active;
    }

    public boolean isOnline() {
        return active;
    }

    /** Builds the endpoint override anew from the synced values. */
    public void refresh() {
        endpointOverride = new RequestUrlBuilder(overrideEnabled, overrideIp, mode);
    }
}
