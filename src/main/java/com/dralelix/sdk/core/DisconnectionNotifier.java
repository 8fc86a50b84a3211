package com.dralelix.sdk.core;

/**
 * Notifies the object's listener of the disconnection
 */
class DisconnectionNotifier implements Runnable {

    final DQObject dqObject;

    DisconnectionNotifier(CoreLogic coreLogic, DQObject dqo) {
        // coreLogic never used
        this.dqObject = dqo;
    }

    @Override
    public void run() {
        // Runs on the executing thread. Throws if dqObject.listener is null.
        this.dqObject.listener.onDisconnection();
    }
}
