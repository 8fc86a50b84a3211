package com.dralelix.sdk.core;

/**
 * Posted as a Runnable to report changed properties to the manager's listener.
 */
class PropertiesUpdatedNotifier implements Runnable {
    final DQManager manager;
    final DQObject object;

    PropertiesUpdatedNotifier(DQManager m, DQObject obj){
        manager = m;
        object = obj;
    }

    @Override
    public void run() {
        manager.listener.onObjectPropertiesUpdated(object);
    }
}
