package com.dralelix.sdk.core;

/**
 * Posted to the manager's thread to call its listener's onObjectConnected.
 */
class ObjectConnectedTask implements Runnable {
    final DQManager manager;
    final DQObject object;

    ObjectConnectedTask(DQManager manager, DQObject object) {
        this.manager = manager;
        this.object = object;
    }

    @Override
    public void run() {
        manager.listener.onObjectConnected(object);
    }
}
