/*
 * Runnable that carries one batch of received data for an object, so the manager's listener can be
 * called on whichever thread runs it.
 */
package com.dralelix.sdk.core;

import java.util.Map;

class ManagerDataReceivedNotifier implements Runnable {
    final DQManager manager;
    final DQObject object;
    final Map data;

    ManagerDataReceivedNotifier(DQManager m, DQObject obj, Map data){
        manager = m;
        object = obj;
        this.data = data;
    }

    @Override
    public void run() {
        manager.listener.onDataReceived(object, data);
    }
}
