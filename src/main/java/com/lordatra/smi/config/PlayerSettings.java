package com.lordatra.smi.config;

/**
 * The SDK's tunable settings, at their defaults until a synced config changes them: HTTP timeout
 * and attempts, report and upload intervals (minutes), the VPN probe (seconds) and the network kind.
 */
public final class PlayerSettings {

    private int timeoutSeconds = 3;
    private int maxAttempts = 3;
    private String url = "";
    private String label = "";
    private int reportIntervalMinutes = 60;
    private int uploadRetryMinutes = 5;
    private int startTime = 15;
    private boolean autoPlay;
    private int probeInterval = 30;
    private int probeTimeout = 10;
    private boolean connectionCheck = true;
    private NetworkType networkType = NetworkType.NETWORK_A;
    private boolean active;
    private boolean webSponsored;

    /** Seconds a request may take before it is aborted. */
    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /** How many attempts a request gets at most. */
    public int getMaxAttempts() {
        return maxAttempts;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }

    /** Minutes between usage reports. */
    public int getReportIntervalMinutes() {
        return reportIntervalMinutes;
    }

    /** Minutes before a queued upload is retried. */
    public int getUploadRetryMinutes() {
        return uploadRetryMinutes;
    }

    /** Minutes between periodic uploads. */
    public int getStartTime() {
        return startTime;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public int getProbeInterval() {
        return probeInterval;
    }

    public int getProbeTimeout() {
        return probeTimeout;
    }

    /** Whether the VPN connection check runs. */
    public boolean isConnectionCheckEnabled() {
        return connectionCheck;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public boolean isActive() {
        return active;
    }

    /** Whether the web screen runs sponsored. */
    public boolean isWebSponsored() {
        return webSponsored;
    }
}
