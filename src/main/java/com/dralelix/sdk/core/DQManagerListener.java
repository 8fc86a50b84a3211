/*
 * Callback interface through which the DQManager reports discovery, connection, incoming data,
 * request acks, property updates and errors. Every call except the context, general-error and
 * discovery-error ones names the DQObject it concerns.
 */
package com.dralelix.sdk.core;

import android.content.Context;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Receives what happens to the DQObjects known to the {@link DQManager}.
 */
public interface DQManagerListener {
    /**
     * Supplies the Context the SDK needs; without one, steps such as registering the classic
     * discovery receiver report an error.
     */
    Context provideApplicationContext();

    void onNewObjectDiscovered(DQObject object);

    void onObjectConnected(DQObject object);

    void onObjectConnectionFail(DQObject object, DQError error);

    void onDataReceived(DQObject object, Map<DQProperty, List<DQData>> data);

    void onWriteRequestACKed(DQObject object, Map<? extends DQProperty, ? extends DQData> data);

    void onWriteRequestACKError(DQObject object, Map<? extends DQProperty, ? extends DQData> data, DQError error);

    void onCommandRequestACKed(DQObject object, DQRequestType type, Collection<? extends DQProperty> properties);

    void onCommandRequestACKError(DQObject object, DQRequestType type, Collection<? extends DQProperty> properties, DQError error);

    void onObjectPropertiesUpdated(DQObject object);

    void onObjectDisconnected(DQObject object);

    void onErrorOccurred(DQError error);

    void onDiscoveryError(DQError error);
}
