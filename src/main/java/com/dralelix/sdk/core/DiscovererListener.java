package com.dralelix.sdk.core;

/**
 * Receives the units that discoverers find.
 */
public interface DiscovererListener {
    void onDQUnitDiscovered(String serial, HardwareIdentifier identifier);

    void onDiscoveryError(DQError error);
}
