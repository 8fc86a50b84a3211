/*
 * Discovers units from the phone's already-bonded Bluetooth Classic devices rather than by a radio
 * scan. startDiscovering runs one synchronous pass. A missing or disabled adapter is reported to
 * the listener as an error. Otherwise each bonded device whose name passes checkBTDeviceName is
 * reported to the listener, its address is stored in the shared static
 * DralelixDevice.currentlyConnectedMacAddress, and a MacAddressDetected event is posted on the
 * default EventBus.
 */
package com.torlelor.dquidmiddleware;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.torlelor.dquidmiddleware.events.MacAddressDetected;
import com.torlelor.dquidmiddleware.utils.DLog;
import com.dralelix.sdk.core.BluetoothClassicIdentifier;
import com.dralelix.sdk.core.DQConnectivityType;
import com.dralelix.sdk.core.DQError;
import com.dralelix.sdk.core.Discoverer;
import com.dralelix.sdk.core.DiscovererListener;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class CustomDiscoverer extends Discoverer {
    public static final String PREFS_NAME = "DelphiPersistence";

    /**
     * Fetched again on every discovery pass, so this field holds only the most recent lookup.
     */
    private BluetoothAdapter bluetoothAdapter;

    public CustomDiscoverer(DiscovererListener listener) {
        super(listener);
    }

    private void discoverBondedDevices() {
        // getDefaultAdapter returns null on hardware without Bluetooth, which the first branch
        // handles.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            // Bluetooth adapter isn't available.
            listener.onDiscoveryError(new DQError(DQError.E_UNSUPPORTED, "Bluetooth"));
        } else if (!bluetoothAdapter.isEnabled()) {
            // A disabled adapter yields only this error and no devices, so Bluetooth must be
            // enabled and discovery started again.
            listener.onDiscoveryError(new DQError(DQError.E_NOTENABLED, "Bluetooth not active"));
        } else {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            // An empty bonded set produces no callback at all, neither a discovery nor an error.
            if (pairedDevices.size() > 0) {
                // There are paired devices. Report each one whose name matches.
                for (BluetoothDevice device : pairedDevices) {
                    if (checkBTDeviceName(device.getName())) {
                        // Every match is reported with the same fixed unit identifier string, so
                        // matches differ only by the BluetoothClassicIdentifier built from the
                        // device.
                        listener.onDQUnitDiscovered("0100000000000003", new BluetoothClassicIdentifier(device));
                        DLog.d("CustomDiscoverer", "device mac: " + device.getAddress() + " name: " + device.getName());
                        // The static field is overwritten for each match, so with two matching
                        // devices the second address remains. It is set before the post so
                        // subscribers read the new address.
                        DralelixDevice.currentlyConnectedMacAddress = device.getAddress();
                        EventBus.getDefault().post(new MacAddressDetected());

                    }

                }
            }
        }
    }

    /**
     * Returns true if any of four rules matches and false for null. For example, " UConnect "
     * matches because of the trim, and "My Delphi Radio" matches the substring rule.
     */
    public static boolean checkBTDeviceName(String name) {
        if (name != null) {
            if(name.toLowerCase().trim().equalsIgnoreCase("uconnect"))
                return true;
            if (name.equalsIgnoreCase(DralelixDevice.DRALELIX_BT_DEVICE_NAME)) {
                return true;
            }
            if (name.toLowerCase().contains("delphi")) {
                return true;
            }
            if (name.toLowerCase().equalsIgnoreCase("BT_Name")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public DQConnectivityType getDQConnectivityType() {
        return DQConnectivityType.Bluetooth_2_1;
    }

    @Override
    public Integer getIdentifier() {
        return 100;
    }

    @Override
    public void startDiscovering() {
        // The whole pass runs synchronously inside this call.
        discoverBondedDevices();
    }

    @Override
    public void stopDiscovering() {

    }
}
