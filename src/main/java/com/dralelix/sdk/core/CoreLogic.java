package com.dralelix.sdk.core;

import com.dralelix.sdk.utils.DQLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Glue between discoverers, transports, protocol drivers and DQObjects.
 * <p>
 * A discovered unit gets the transport that fits its identifier (classic Bluetooth, LE, MQTT)
 * and a driver (DraleLixIO, or GPRS for MQTT); its object info is requested and the object is
 * announced. When the transport connects (handshake done), the driver is connected and loads the
 * unit's configuration; once its properties are known the object counts as connected. Data, acks
 * and disconnections travel the same way back to the object and the {@link DQManager}.
 * <p>
 * The constructor touches no other singleton: ModuleRegistry's constructor refers to this one.
 */
enum CoreLogic implements DiscovererListener, ConnectionCallback, HardwareListener, ServerRequestListener {
    MAIN_INSTANCE;

    private static final String TAG = "CoreLogic";

    // ===== DiscovererListener =====

    @Override
    public void onDQUnitDiscovered(String serial, HardwareIdentifier identifier) {
        DQUnit unit = ModuleRegistry.MAIN_INSTANCE.getOrCreateUnit(serial);
        // A newer identifier of the same kind (e.g. the same box found again) replaces the older.
        for (HardwareIdentifier old : unit.identifiers) {
            if (old.getClass() == identifier.getClass()) {
                unit.identifiers.remove(old);
            }
        }
        unit.identifiers.add(identifier);
        int module = identifier instanceof BluetoothClassicIdentifier ? 2
                : identifier instanceof BluetoothLEIdentifier ? 1
                : identifier instanceof MqttIdentifier ? 3 : 0;
        unit.hardwareModule = ModuleRegistry.MAIN_INSTANCE.deviceModules.get(module);
        unit.driverModule = ModuleRegistry.MAIN_INSTANCE.networkModules.get(module == 3 ? 2 : 1);
        DQLog.d(TAG, "unit discovered: {}", unit);
        ServerRequestManager.MAIN_INSTANCE.queueObjectRequest(unit.objectId);
    }

    @Override
    public void onDiscoveryError(final DQError error) {
        final DQManager manager = DQManager.MAIN_INSTANCE;
        if (manager.listener != null) {
            manager.handler.post(new Runnable() {
                @Override
                public void run() {
                    manager.listener.onDiscoveryError(error);
                }
            });
        }
    }

    // ===== ServerRequestListener =====

    @Override
    public void onInfoRequested(String identifier, String identifier2, List<Integer> searchableAreas, List<Integer> searchableIDs) {
        ServerRequestManager.MAIN_INSTANCE.requestObject(identifier);
    }

    @Override
    public void onObjectReady(DQObject object) {
        // The object's units are the ones it connects through; its properties come later, with
        // the unit's configuration.
        object.registerUnit(ModuleRegistry.MAIN_INSTANCE.getOrCreateUnit(object.getObjectId()), new ArrayList<DQProperty>());
        DQManager.MAIN_INSTANCE.notifyNewObjectDiscovered(object);
    }

    @Override
    public void onObjectError(String id, DQError error) {
        DQManager.MAIN_INSTANCE.notifyError(error);
    }

    // ===== ConnectionCallback (transports) =====

    @Override
    public void onConnected(BaseConnection sender, DQUnit unit) {
        unit.connected = true;
        unit.driverModule.connect(unit);
    }

    @Override
    public void onConnectionFailed(BaseConnection sender, DQUnit unit, DQError error) {
        if (unit == null) {
            return;
        }
        if (unit.connected) {
            // A failure on an established link ends it.
            sender.disconnect(unit);
            return;
        }
        DQObject object = ModuleRegistry.MAIN_INSTANCE.getObject(unit.objectId);
        if (object != null) {
            DQManager.MAIN_INSTANCE.notifyObjectConnectionFailed(object, error);
        }
    }

    @Override
    public void onDisconnected(BaseConnection sender, DQUnit unit) {
        if (unit == null) {
            return;
        }
        unit.connected = false;
        unit.driverModule.disconnect(unit);
    }

    @Override
    public void onRawData(BaseConnection sender, DQUnit unit, byte[] data) {
        if (unit != null) {
            unit.driverModule.sendData(unit, data);
        }
    }

    // ===== HardwareListener (drivers) =====

    @Override
    public void onConnected(HardwareModuleBase module, DQUnit unit) {
        module.onUnitAvailable(unit);
    }

    @Override
    public void onPropertiesUpdated(HardwareModuleBase module, DQUnit unit, List<DQProperty> propertiesChanged) {
        DQObject object = ModuleRegistry.MAIN_INSTANCE.getOrCreateObject(unit.objectId);
        object.registerUnit(unit, propertiesChanged);
        DQManager.MAIN_INSTANCE.notifyObjectPropertiesUpdated(object);
        if (object.listener != null) {
            object.handler.post(new ObjectPropertiesUpdatedNotifier(this, object));
        }
        boolean wasConnected = object.isConnected();
        object.onUnitStatusChanged(unit);
        if (!wasConnected && object.isConnected()) {
            DQManager.MAIN_INSTANCE.notifyObjectConnected(object);
            if (object.listener != null) {
                object.handler.post(new ConnectionEstablishedNotifier(this, object));
            }
        }
    }

    @Override
    public void onDisconnected(HardwareModuleBase module, DQUnit unit) {
        DQObject object = ModuleRegistry.MAIN_INSTANCE.getObject(unit.objectId);
        if (object == null) {
            return;
        }
        boolean wasConnected = object.isConnected();
        object.onUnitStatusChanged(unit);
        if (wasConnected && !object.isConnected()) {
            DQManager.MAIN_INSTANCE.notifyObjectDisconnected(object);
            if (object.listener != null) {
                object.handler.post(new DisconnectionNotifier(this, object));
            }
        }
    }

    @Override
    public void onConnectionFailed(HardwareModuleBase module, DQUnit unit, DQError err) {
        DQObject object = ModuleRegistry.MAIN_INSTANCE.getObject(unit.objectId);
        if (object != null) {
            DQManager.MAIN_INSTANCE.notifyObjectConnectionFailed(object, err);
        }
    }

    @Override
    public boolean onRawData(DQUnit unit, byte[] receivedData) {
        return unit.hardwareModule != null && unit.hardwareModule.sendRequestWithData(unit, receivedData);
    }

    @Override
    public void onDataReceived(DQObject object, Map<DQProperty, List<DQData>> properties) {
        object.onValuesReceived(properties);
    }

    @Override
    public void onRequestAcked(DQObject object, DQRequest request) {
        if (object != null) {
            object.onRequest(request);
        }
    }

    @Override
    public void onRequestFailed(DQObject object, DQRequest request, DQError error) {
        if (object != null) {
            object.onRequestError(request, error);
        }
    }
}
