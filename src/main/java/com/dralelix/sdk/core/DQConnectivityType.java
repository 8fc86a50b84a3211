package com.dralelix.sdk.core;

/**
 * The links over which DQUnits are reached. Discoverers of a type run only while it is enabled.
 */
public enum DQConnectivityType {
    Bluetooth_LE, Bluetooth_2_1, Mqtt;

    public boolean isEnabled = false;
}
