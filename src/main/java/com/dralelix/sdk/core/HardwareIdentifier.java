/*
 * Abstract holder for an opaque device identifier object, fixed at construction and returned by
 * the getter.
 */
package com.dralelix.sdk.core;

public abstract class HardwareIdentifier {
    private Object deviceIdentifier;

    public HardwareIdentifier(Object deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public Object getDeviceIdentifier() {
        return deviceIdentifier;
    }
}
