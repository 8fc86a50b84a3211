package com.dralelix.sdk.core;

import org.apache.http.HttpResponse;

/**
 * Runs a {@link RemoteRequest} (https through the secure client) and hands the outcome to its
 * listener.
 */
class RemoteRequestRunnable implements Runnable {
    final RemoteRequest request;

    RemoteRequestRunnable(RemoteRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            HttpResponse response = request.url.startsWith("https") ? request.executeSecure() : request.executePlain();
            request.listener.onResponseReceived(request.url, response);
        } catch (Exception e) {
            request.listener.onRequestFailed(request.url, e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }
}
