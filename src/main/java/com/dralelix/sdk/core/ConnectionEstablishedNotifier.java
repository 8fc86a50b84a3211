package com.dralelix.sdk.core;

/**
 * Notifies the object's listener that the connection has been established
 */
class ConnectionEstablishedNotifier implements Runnable {

    final DQObject dqObject;

    ConnectionEstablishedNotifier(CoreLogic coreLogic, DQObject dqo) {
        // coreLogic never used
        this.dqObject = dqo;
    }

    @Override
    public void run() {
        // Runs on whatever thread executes it. dqObject.listener must be non-null by then.
        dqObject.listener.onConnectionEstablished();
    }
}
