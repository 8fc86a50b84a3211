/*
 * Per-object counterpart of DQManagerListener, with the same events but no object argument,
 * because each listener belongs to one DQObject. CoreLogic posts connection, disconnection and
 * property-update calls to the object's handler only when a listener is set.
 */
package com.dralelix.sdk.core;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Receives what happens to one DQObject. Calls arrive on the objects' shared handler thread.
 */
public interface DQObjectListener {
    void onCommandRequestACKed(DQRequestType type, Collection<? extends DQProperty> properties);

    void onCommandRequestACKError(DQRequestType type, Collection<? extends DQProperty> properties, DQError error);

    void onConnectionEstablished();

    void onDisconnection();

    void onPropertiesUpdated();

    void onErrorOccurred(DQError error);

    void onConnectionFailed(DQError error);

    void onDataReceived(Map<DQProperty, List<DQData>> data);

    void onWriteRequestACKed(Map<? extends DQProperty, ? extends DQData> data);

    void onWriteRequestACKError(Map<? extends DQProperty, ? extends DQData> data, DQError error);
}
