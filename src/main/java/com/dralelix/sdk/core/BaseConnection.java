/*
 * Abstract transport for a unit connection: subclasses report their type and state, connect, send
 * data and disconnect, and report events to the listener given through setListener.
 */
package com.dralelix.sdk.core;

abstract class BaseConnection {
    protected ConnectionCallback listener;

    void setListener(ConnectionCallback listener) {
        this.listener = listener;
    }

    abstract DQConnectivityType getConnectivityType();

    abstract boolean isConnected();

    abstract boolean connect(DQUnit request);

    abstract boolean sendRequestWithData(DQUnit request, byte[] data);

    abstract boolean disconnect(DQUnit request);

    abstract Integer getTypeId();

}
