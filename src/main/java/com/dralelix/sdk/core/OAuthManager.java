package com.dralelix.sdk.core;

/**
 * Holds the OAuth access token for the server requests, with its expiry (ms since the epoch).
 */
enum OAuthManager {
    MAIN_INSTANCE;

    private String accessToken;
    private long expireDate;

    synchronized boolean setAccessToken(String accessToken, long expireDate) {
        if (accessToken == null || accessToken.length() == 0 || expireDate <= System.currentTimeMillis()) {
            return false;
        }
        this.accessToken = accessToken;
        this.expireDate = expireDate;
        return true;
    }

    synchronized boolean clearAccessToken() {
        if (accessToken == null) {
            return false;
        }
        accessToken = null;
        expireDate = 0;
        return true;
    }
}
