/*
 * Events a connection reports to its listener: connected, failure with an error, raw incoming
 * bytes, disconnected.
 */
package com.dralelix.sdk.core;

interface ConnectionCallback {
    void onConnected(BaseConnection sender, DQUnit unit);

    void onConnectionFailed(BaseConnection sender, DQUnit unit, DQError error);

    void onRawData(BaseConnection sender, DQUnit unit, byte[] data);

    void onDisconnected(BaseConnection sender, DQUnit unit);

}
