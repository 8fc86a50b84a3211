/*
 * When run, disconnects the module's pendingUnit, which is read at run time rather than at
 * construction.
 */
package com.dralelix.sdk.core;

class DeferredWriteRunnable implements Runnable {
    final BluetoothLEHardwareModule module;

    DeferredWriteRunnable(BluetoothLEHardwareModule module) {
        this.module = module;
    }

    @Override
    public void run() {
        module.disconnect(module.pendingUnit);
    }
}
