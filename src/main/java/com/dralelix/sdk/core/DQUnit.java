package com.dralelix.sdk.core;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A physical unit of a DQObject. It is reached through its transport (hardwareModule) and spoken
 * to through its protocol driver (driverModule); CoreLogic picks both from the identifier it was
 * discovered with.
 */
class DQUnit {
    final String serial;
    /** The object this unit belongs to; a unit found by serial is its own object. */
    String objectId;
    volatile boolean connected = false;
    boolean canUpload = false;
    /** Plain until the transport's handshake sets the link cipher. */
    volatile Crypter cipher = new PassthroughCipher();
    final Collection<HardwareIdentifier> identifiers = new CopyOnWriteArrayList<>();
    BaseConnection hardwareModule;
    HardwareModuleBase driverModule;

    DQUnit(String serial) {
        this.serial = serial;
        this.objectId = serial;
    }

    boolean connect() {
        return hardwareModule != null && hardwareModule.connect(this);
    }

    boolean disconnect() {
        return hardwareModule != null && hardwareModule.disconnect(this);
    }

    @Override
    public String toString() {
        return "DQUnit(" + serial + (connected ? ", connected" : "") + ")";
    }
}
