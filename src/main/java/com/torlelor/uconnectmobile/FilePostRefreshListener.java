/*
 * Resumes an upload after the server asked for a new token. A successful refresh counts as one
 * used try and resends the head file with the new token, or drops it from the queue once tries are
 * exhausted; any other status leaves the queue untouched and the run stops.
 */
package com.torlelor.uconnectmobile;

import com.torlelor.uconnectmobile.ecodrivewrapper.TokenResponse;

class FilePostRefreshListener implements ApiClient.TokenRefreshListener {

    final FilePostCallback callback;

    FilePostRefreshListener(FilePostCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onTokenRefreshed(TokenResponse tokenResponse) {
        if (tokenResponse.status == TokenResponse.Status.OK) {
            if (callback.apiClient.retryPolicy.hasTriesLeft()) {
                callback.apiClient.retryPolicy.recordFailure();
                callback.apiClient.sendFilesWithToken(tokenResponse.accessToken);
            } else {
                callback.apiClient.retryPolicy = callback.apiClient.new RetryPolicy();
                callback.apiClient.pendingFiles.remove(0);
                if (callback.apiClient.pendingFiles.size() > 0) {
                    callback.apiClient.sendFilesWithToken(tokenResponse.accessToken);
                }
            }
        }
    }
}
