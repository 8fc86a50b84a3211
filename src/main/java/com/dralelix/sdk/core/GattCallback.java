/*
 * Receives Android GATT events for BluetoothLEService, records the connection stage in the
 * service's static state, and rebroadcasts each event as an SDK intent action that
 * GattBroadcastReceiver dispatches. A connect starts service discovery, a disconnect closes the
 * service and clears its device address, and a successful discovery moves the state one stage
 * further. Read results and change notifications both become data-available broadcasts. A
 * successful write notifies the shared lock that CharacteristicWriter waits on between queued
 * writes.
 */
package com.dralelix.sdk.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.dralelix.sdk.utils.DQLog;

class GattCallback extends BluetoothGattCallback {
    final BluetoothLEService service;

    GattCallback(BluetoothLEService service) {
        this.service = service;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        String intentAction;
        // Only the connected and disconnected states are handled; any other state, such as
        // connecting, has no effect.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            synchronized (BluetoothLEService.mConnectionState) {
                BluetoothLEService.mConnectionState = BluetoothLEService.STATE_CONNECTED;
            }
            intentAction = "com.dralelix.sdk.ACTION_GATT_CONNECTED";
            // Connected is broadcast before discovery starts, so listeners see the connection
            // first and the discovery result later through onServicesDiscovered.
            service.broadcastAction(intentAction);

            DQLog.i(BluetoothLEService.TAG, "Connected to GATT server.");
            // Attempts to discover services after successful connection.
            boolean result = service.bluetoothGatt.discoverServices();
            DQLog.i(BluetoothLEService.TAG, "Attempting to start service discovery: {}", result);

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            synchronized (BluetoothLEService.mConnectionState) {
                BluetoothLEService.mConnectionState = BluetoothLEService.STATE_DISCONNECTED;
            }
            intentAction = "com.dralelix.sdk.ACTION_GATT_DISCONNECTED";
            // The service is closed and its address cleared before the disconnected broadcast goes
            // out.
            service.close();
            service.deviceAddress = null;
            DQLog.i(BluetoothLEService.TAG, "Disconnected from GATT server.");
            service.broadcastAction(intentAction);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            synchronized (BluetoothLEService.mConnectionState) {
                BluetoothLEService.mConnectionState = BluetoothLEService.STATE_SERVICE_DISCOVERED;
            }
            service.broadcastAction("com.dralelix.sdk.ACTION_GATT_SERVICES_DISCOVERED");
        } else {
            // On failure the state stays at connected and nothing is broadcast.
            DQLog.w(BluetoothLEService.TAG, "onServicesDiscovered received: {}", status);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            service.broadcastUpdate("com.dralelix.sdk.ACTION_DATA_AVAILABLE", characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        // Only a successful write wakes the waiting writer thread.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            synchronized (service.lock) {    // notify the lock object
                service.lock.notify();
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        DQLog.d(BluetoothLEService.TAG, "onCharacteristicChanged");
        service.broadcastUpdate("com.dralelix.sdk.ACTION_DATA_AVAILABLE", characteristic);
    }
}
