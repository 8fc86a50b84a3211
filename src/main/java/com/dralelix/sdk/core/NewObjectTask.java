package com.dralelix.sdk.core;

/**
 * Posted to the manager's thread to call its listener's onNewObjectDiscovered.
 */
class NewObjectTask implements Runnable {
    final DQManager manager;
    final DQObject object;

    NewObjectTask(DQManager manager, DQObject object) {
        this.manager = manager;
        this.object = object;
    }

    @Override
    public void run() {
        manager.listener.onNewObjectDiscovered(object);
    }
}
