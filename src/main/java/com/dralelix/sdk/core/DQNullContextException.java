package com.dralelix.sdk.core;

/**
 * Thrown when the SDK needs the application context and none has been set.
 */
class DQNullContextException extends Exception {
    DQNullContextException() {
        super("No application context: call DQManager.setListener first");
    }
}
