package com.dralelix.sdk.core;

/**
 * Posted to the manager's thread to report a disconnected object; the error, if any, is what
 * caused the disconnection.
 */
class ObjectDisconnectedTask implements Runnable {
    final DQManager manager;
    final DQObject object;
    final DQError error;

    ObjectDisconnectedTask(DQManager manager, DQObject object, DQError error) {
        this.manager = manager;
        this.object = object;
        this.error = error;
    }

    @Override
    public void run() {
        manager.listener.onObjectDisconnected(object);
    }
}
