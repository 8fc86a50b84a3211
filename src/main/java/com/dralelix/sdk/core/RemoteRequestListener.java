package com.dralelix.sdk.core;

import org.apache.http.HttpResponse;

/**
 * Receives the outcome of a {@link RemoteRequest}, on the request's own thread.
 */
interface RemoteRequestListener {
    void onRequestFailed(String requestURI, String reason);

    void onResponseReceived(String requestURI, HttpResponse response);
}
