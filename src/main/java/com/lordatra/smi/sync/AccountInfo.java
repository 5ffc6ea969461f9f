package com.lordatra.smi.sync;

public final class AccountInfo {
    public String accountId;
    private String authToken;
    public String deviceId;
    private String refreshToken;

    public AccountInfo() {
    }

    public AccountInfo(String id, String token, String refresh, String device) {
        accountId = id;
        authToken = token;
        refreshToken = refresh;
        deviceId = device;
    }

    public final String getRefreshToken() {
        return refreshToken;
    }

    public final String getAuthToken() {
        return authToken;
    }
}
