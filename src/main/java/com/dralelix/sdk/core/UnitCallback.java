package com.dralelix.sdk.core;

/**
 * Receives the configuration that a {@link ConfigurationFetcher} got for a unit, or its error.
 */
interface UnitCallback {
    void reportMessage(DQUnit unit, String message);

    void reportError(DQUnit unit, DQError error);
}
