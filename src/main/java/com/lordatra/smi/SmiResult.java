package com.lordatra.smi;

import com.lordatra.smi.config.DeviceUtils;

/**
 * Result of a connect: the sponsored-data state, the reason when it is not available, and the
 * VPN credentials of the session.
 */
public class SmiResult {
    private SdState sdState;
    private SdReason sdReason;
    private String url;
    private String userName;
    private String password;
    private String vpnSdHost;
    private int vpnSdPort;

    public SmiResult() {
    }

    public SmiResult(DeviceUtils session) {
        setZmi(session);
    }

    public SmiResult(SdReason sdReason) {
        this.sdState = SdState.SD_NOT_AVAILABLE;
        this.sdReason = sdReason;
    }

    /**
     * Takes over the state of the given session.
     */
    public void setZmi(DeviceUtils session) {
        this.sdState = SdState.valueOf(session.getStatus());
        this.url = session.getUrl();
    }

    public void setSdState(SdState sdState) {
        this.sdState = sdState;
    }

    public SdState getSdState() {
        return sdState;
    }

    public void setSdReason(SdReason sdReason) {
        this.sdReason = sdReason;
    }

    public SdReason getSdReason() {
        return sdReason;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getVpnSdHost() {
        return vpnSdHost;
    }

    public int getVpnSdPort() {
        return vpnSdPort;
    }
}
