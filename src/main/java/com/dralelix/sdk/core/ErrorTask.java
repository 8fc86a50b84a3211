package com.dralelix.sdk.core;

/**
 * Posted to the manager's thread to report an error to its listener.
 */
class ErrorTask implements Runnable {
    final DQManager manager;
    final DQError error;

    ErrorTask(DQManager manager, DQError error) {
        this.manager = manager;
        this.error = error;
    }

    @Override
    public void run() {
        manager.listener.onErrorOccurred(error);
    }
}
