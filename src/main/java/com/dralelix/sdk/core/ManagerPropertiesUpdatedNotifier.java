/*
 * Runnable that tells the manager's listener an object's properties were updated, on whichever
 * thread runs it.
 */
package com.dralelix.sdk.core;

class ManagerPropertiesUpdatedNotifier implements Runnable {
    final DQManager manager;
    final DQObject object;

    ManagerPropertiesUpdatedNotifier(DQManager m, DQObject obj){
        manager = m;
        object = obj;
    }

    @Override
    public void run() {
        manager.listener.onObjectPropertiesUpdated(object);
    }
}
