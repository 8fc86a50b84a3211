/*
 * Handles the server's answer to one file upload and moves the queue in ApiClient forward. A
 * result of 0 or 3 deletes the local file, removes it from pendingFiles and sends the next; 1
 * refreshes the token and lets FilePostRefreshListener resend; 4 and transport failures retry
 * under the shared RetryPolicy, dropping the file from the queue once tries run out. Any other
 * code, a missing result key or unparseable JSON ends the run with the file still queued.
 */
package com.torlelor.uconnectmobile;

import com.torlelor.uconnectmobile.dquiddevice.transfer.FileTransferManager;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.selledor.ecodrive.utils.MessageUtility;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class FilePostCallback implements Callback {

    final ApiClient apiClient;

    /**
     * The token this upload used, reused for retries and for later files in the same run.
     */
    final String accessToken;

    FilePostCallback(ApiClient apiClient, String accessToken) {
        this.apiClient = apiClient;
        this.accessToken = accessToken;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        AppLogger.logDebug("ApiClient", "sendFilePostRequest failure: " + request.body().toString());
        MessageUtility.printStackTrace(e);
        if (apiClient.retryPolicy.hasTriesLeft()) {
            apiClient.retryPolicy.recordFailure();
            apiClient.sendFilesWithToken(accessToken);
        } else {
            // Out of tries: the file leaves this run's queue without being deleted from storage,
            // and the next file starts with a fresh policy.
            apiClient.retryPolicy = apiClient.new RetryPolicy();
            apiClient.pendingFiles.remove(0);
            if (apiClient.pendingFiles.size() > 0) {
                apiClient.sendFilesWithToken(accessToken);
            }
        }
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // The body can be consumed only once, so this string is the one parsed below.
        String body = response.body().string();
        AppLogger.logDebug("ApiClient", "sendFilePostRequest on response success: " + response.body().toString());
        AppLogger.logDebug("ApiClient", "on response for post request: " + response.code() + ", " + body);
        if (body != null) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                if (jsonObject.has("UploadZipFileResult")) {
                    int code = jsonObject.getInt("UploadZipFileResult");
                    if (code == 0 || code == 3) {
                        apiClient.retryPolicy = apiClient.new RetryPolicy();
                        // Deletion goes by file name and happens before removal from the queue,
                        // since both read index 0.
                        FileTransferManager.deleteFile(apiClient.pendingFiles.get(0).getName());
                        apiClient.pendingFiles.remove(0);
                        if (apiClient.pendingFiles.size() > 0) {
                            apiClient.sendFilesWithToken(accessToken);
                        }
                    } else if (code == 1) {
                        // Passing this callback lets the refresh listener reach the same ApiClient
                        // state once a new token arrives.
                        apiClient.refreshAccessToken(new FilePostRefreshListener(this));
                    } else if (code == 4) {
                        if (apiClient.retryPolicy.hasTriesLeft()) {
                            apiClient.retryPolicy.recordFailure();
                            apiClient.sendFilesWithToken(accessToken);
                        } else {
                            apiClient.retryPolicy = apiClient.new RetryPolicy();
                            apiClient.pendingFiles.remove(0);
                            if (apiClient.pendingFiles.size() > 0) {
                                apiClient.sendFilesWithToken(accessToken);
                            }
                        }

                    }

                }
            } catch (JSONException e) {
                MessageUtility.printStackTrace(e);
            } catch (Exception ignored) {
            }
        }
    }
}
