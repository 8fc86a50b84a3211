/*
 * Delivers a received data map to the DQObject's listener on whichever thread runs this task.
 */
package com.dralelix.sdk.core;

import java.util.Map;

class ObjectDataReceivedNotifier implements Runnable {
    final DQObject client;
    final Map data;

    ObjectDataReceivedNotifier(DQObject client, Map data) {
        this.client = client;
        this.data = data;
    }

    @Override
    public void run() {
        client.listener.onDataReceived(data);
    }
}
