/*
 * Handles discovery broadcasts for BluetoothClassicDiscoverer. For each found device whose name
 * starts with "DQIO" and is exactly 20 characters long, it reports the remaining characters as the
 * unit serial, with a BluetoothClassicIdentifier, to the discoverer's listener. Any other action,
 * and any exception, is reported to that listener as a discovery error.
 */
package com.dralelix.sdk.core;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BluetoothDiscoveryReceiver extends BroadcastReceiver {
    /**
     * Supplies the listener that receives discovered units and errors.
     */
    final BluetoothClassicDiscoverer discoverer;

    BluetoothDiscoveryReceiver(BluetoothClassicDiscoverer disc) {
        discoverer = disc;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // A null action makes the String switch throw, and the last catch reports that as a
            // fatal exception.
            switch (intent.getAction()) {
                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Devices with a null name, or without the prefix, are ignored without any
                    // report.
                    if (device != null && device.getName() != null && device.getName().startsWith("DQIO")) {
                        if (device.getName().length() != 20)
                            return;
                        try {
                            // For example, a 20-character name has its 4-character prefix removed,
                            // leaving a 16-character serial.
                            String serial = device.getName().substring(4);
                            discoverer.listener.onDQUnitDiscovered(serial, new BluetoothClassicIdentifier(device));
                        } catch (Exception e) {
                            discoverer.listener.onDiscoveryError(new DQError(e.getMessage()));
                        }
                    }
                    break;
                default:
                    discoverer.listener.onDiscoveryError(new DQError(DQError.E_UNSUPPORTED, "Bluetooth discoverer received an action it can't handle!"));
                    break;
            }
        } catch (IllegalStateException e) {
            discoverer.listener.onDiscoveryError(new DQError(e.getMessage()));
        } catch (Exception e) {
            discoverer.listener.onDiscoveryError(new DQError("Fatal exception"));
        }
    }
}
