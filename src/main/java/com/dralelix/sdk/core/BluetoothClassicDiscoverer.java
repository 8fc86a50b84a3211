/*
 * Starts classic Bluetooth discovery on the default adapter, first reporting a missing or disabled
 * adapter to the listener instead. One BluetoothDiscoveryReceiver is registered for ACTION_FOUND
 * on the registry's context the first time discovery starts, and it reports the units found.
 * stopDiscovering cancels discovery, unregisters that receiver and clears the field, so a later
 * start registers a new one. Both methods are synchronized, so the receiver field is checked and
 * changed by one thread at a time.
 */
package com.dralelix.sdk.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Runs classic Bluetooth discovery; a {@link BluetoothDiscoveryReceiver} reports the units found.
 */
class BluetoothClassicDiscoverer extends Discoverer {
    private BluetoothDiscoveryReceiver receiver;

    BluetoothClassicDiscoverer(DiscovererListener listener) {
        super(listener);
    }

    @Override
    public Integer getIdentifier() {
        return 2;
    }

    @Override
    public DQConnectivityType getDQConnectivityType() {
        return DQConnectivityType.Bluetooth_2_1;
    }

    @Override
    public synchronized void startDiscovering() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            listener.onDiscoveryError(new DQError(DQError.E_UNSUPPORTED, "Bluetooth"));
            return;
        } else if (!adapter.isEnabled()) {
            listener.onDiscoveryError(new DQError(DQError.E_NOTENABLED, "Bluetooth not active"));
            return;
        }
        try {
            // The receiver is registered only once, so repeated starts just restart the adapter's
            // discovery.
            if (receiver == null) {
                receiver = new BluetoothDiscoveryReceiver(this);
                ModuleRegistry.MAIN_INSTANCE.getContext().registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            }
            adapter.startDiscovery();
        } catch (DQNullContextException e) {
            listener.onDiscoveryError(new DQError(DQError.E_GENERIC, e.getMessage()));
        }
    }

    @Override
    public synchronized void stopDiscovering() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        if (receiver != null) {
            try {
                Context context = ModuleRegistry.MAIN_INSTANCE.getContext();
                context.unregisterReceiver(receiver);
            } catch (DQNullContextException e) {
                // nothing was registered without a context
            }
            // Clearing the field lets the next start register a fresh receiver.
            receiver = null;
        }
    }
}
