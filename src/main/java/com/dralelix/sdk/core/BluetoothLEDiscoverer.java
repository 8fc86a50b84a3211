/*
 * Starts an LE scan on the default adapter once it exists and is enabled, and reports a missing
 * adapter, a disabled adapter or a refused scan to the listener. The same scanCallback instance is
 * passed to both startLeScan and stopLeScan, which is how the adapter knows which scan to stop.
 * Each scan result whose name matches the unit pattern is reported with its serial and a new
 * BluetoothLEIdentifier.
 */
package com.dralelix.sdk.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Scans for Bluetooth LE units; a unit advertises the name "DQIO" followed by its 16-character
 * serial.
 */
class BluetoothLEDiscoverer extends Discoverer {

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = device.getName();
            // For example, the 20-character name "DQIO" + "ABCD1234EFGH5678" yields the serial
            // "ABCD1234EFGH5678", while names of any other length are ignored.
            if (name != null && name.startsWith("DQIO") && name.length() == 20) {
                listener.onDQUnitDiscovered(name.substring(4), new BluetoothLEIdentifier(device));
            }
        }
    };

    BluetoothLEDiscoverer(DiscovererListener listener) {
        super(listener);
    }

    @Override
    public Integer getIdentifier() {
        return 1;
    }

    @Override
    public DQConnectivityType getDQConnectivityType() {
        return DQConnectivityType.Bluetooth_LE;
    }

    @Override
    public void startDiscovering() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            listener.onDiscoveryError(new DQError(DQError.E_UNSUPPORTED, "Bluetooth"));
        } else if (!adapter.isEnabled()) {
            listener.onDiscoveryError(new DQError(DQError.E_NOTENABLED, "Bluetooth not active"));
        } else if (!adapter.startLeScan(scanCallback)) {
            listener.onDiscoveryError(new DQError(DQError.E_GENERIC, "Bluetooth LE scan"));
        }
    }

    @Override
    public void stopDiscovering() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // An absent or disabled adapter is left alone.
        if (adapter != null && adapter.isEnabled()) {
            adapter.stopLeScan(scanCallback);
        }
    }
}
