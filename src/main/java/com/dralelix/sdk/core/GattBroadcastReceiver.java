/*
 * Maps the SDK's GATT broadcast actions onto the hardware module's handlers, passing it the
 * services discovered by its service or the byte payload of a data broadcast.
 */
package com.dralelix.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class GattBroadcastReceiver extends BroadcastReceiver {
    final BluetoothLEHardwareModule service;

    GattBroadcastReceiver(BluetoothLEHardwareModule service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than the four listed is ignored.
        final String action = intent.getAction();

        if ("com.dralelix.sdk.ACTION_GATT_CONNECTED".equals(action)) {
            service.onGattConnected();
        } else if ("com.dralelix.sdk.ACTION_GATT_DISCONNECTED".equals(action)) {
            service.onGattDisconnected();
        } else if ("com.dralelix.sdk.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            service.onServicesDiscovered(service.service.getSupportedGattServices());
        } else if ("com.dralelix.sdk.ACTION_DATA_AVAILABLE".equals(action)) {
            // getByteArrayExtra gives null when the extra is absent, and that null is passed on
            // unchanged.
            byte[] data = intent.getByteArrayExtra("com.dralelix.sdk.EXTRA_DATA");
            service.onDataReceived(data);
        }
    }
}
