/*
 * Links BluetoothLEHardwareModule to BluetoothLEService. On connection it gives the owner the
 * binder's service, sets the shared serviceBound flag, registers the owner's GATT receiver, posts
 * the 10-second connect timeout and connects to owner.device. On disconnection it unregisters the
 * receiver and clears the flag and the service reference.
 */
package com.dralelix.sdk.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class BluetoothLEServiceConnection implements ServiceConnection {
    final BluetoothLEHardwareModule owner;
    BluetoothLEServiceConnection(BluetoothLEHardwareModule owner){
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        BluetoothLEHardwareModule.serviceBound = true;
        owner.service = ((BluetoothLEService.LocalBinder) service).getService();
        try {
            // Without a context, nothing is registered and no connection is attempted, even though
            // serviceBound and service are already set.
            ModuleRegistry.MAIN_INSTANCE.getContext().registerReceiver(owner.gattReceiver, BluetoothLEHardwareModule.buildIntentFilter());
        } catch (DQNullContextException e) {
            e.printStackTrace();
            return;
        }
        owner.handler.postDelayed(owner.connectTimeout, 10000L);
        // Connects to the device that connect() stored before binding.
        owner.service.connect(owner.device);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        try {
            ModuleRegistry.MAIN_INSTANCE.getContext().unregisterReceiver(owner.gattReceiver);
        } catch (DQNullContextException e) {
            e.printStackTrace();
        }
        BluetoothLEHardwareModule.serviceBound = false;
        owner.service = null;
    }
}
