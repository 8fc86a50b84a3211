/*
 * Callbacks by which hardware modules report link state, handshake results, raw bytes, request
 * acknowledgements or failures, and decoded property data back to their owner.
 */
package com.dralelix.sdk.core;

import java.util.List;
import java.util.Map;

interface HardwareListener{
    void onConnected(HardwareModuleBase module, DQUnit unit);
    void onRequestAcked(DQObject object, DQRequest request);
    void onRequestFailed(DQObject object, DQRequest request, DQError error);
    void onDataReceived(DQObject object, Map<DQProperty,List<DQData>> properties);
    boolean onRawData(DQUnit unit, byte[] receivedData);
    void onConnectionFailed(HardwareModuleBase module, DQUnit unit, DQError err);
    void onDisconnected(HardwareModuleBase module, DQUnit unit);
    void onPropertiesUpdated(HardwareModuleBase module, DQUnit unit, List<DQProperty> propertiesChanged);
}
