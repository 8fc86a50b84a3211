/*
 * When a transfer completes, asks the shared ApiClient to upload pending files; refreshConnection
 * does the same when called directly.
 */
package com.torlelor.uconnectmobile.dquiddevice.transfer;

import com.torlelor.uconnectmobile.ApiClient;

public class TransferRefreshCallback implements FileTransferManager.TransferCallback {

    @Override
    public void onTransferComplete() {
        refreshConnection();
    }

    public void refreshConnection() {
        ApiClient.getInstance().uploadPendingFiles();
    }
}
