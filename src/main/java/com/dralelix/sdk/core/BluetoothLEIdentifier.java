package com.dralelix.sdk.core;

import android.bluetooth.BluetoothDevice;

/**
 * A unit reached over Bluetooth Low Energy (GATT).
 */
public class BluetoothLEIdentifier extends HardwareIdentifier {
    public BluetoothLEIdentifier(BluetoothDevice device) {
        super(device);
    }
}
