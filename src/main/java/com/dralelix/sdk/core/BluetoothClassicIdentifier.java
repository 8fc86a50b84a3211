package com.dralelix.sdk.core;

import android.bluetooth.BluetoothDevice;

/**
 * A unit reached over classic Bluetooth (RFCOMM).
 */
public class BluetoothClassicIdentifier extends HardwareIdentifier {
    public BluetoothClassicIdentifier(BluetoothDevice device) {
        super(device);
    }
}
