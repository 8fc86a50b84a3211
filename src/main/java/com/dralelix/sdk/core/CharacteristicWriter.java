/*
 * Drains the service's write queue on its own thread, issuing one characteristic write at a time
 * and then blocking on the service's shared lock until the write acknowledgement in GattCallback
 * notifies it.
 */
package com.dralelix.sdk.core;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * separate thread to write characteristic serialized into a queue.
 */
class CharacteristicWriter implements Runnable {
    final BluetoothLEService service;

    CharacteristicWriter(BluetoothLEService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            while (true) {
                BluetoothLEService.WriteRequest item = service.writeQueue.take();
                BluetoothGattCharacteristic characteristic = item.getCharacteristic();
                byte[] value = item.getValue();
                // An entry whose characteristic and value are both null is skipped with no write
                // and no wait.
                if (characteristic == null && value == null)
                    continue;
                synchronized (service.lock) {
                    // The write is issued while the lock is held, so the acknowledgement's notify
                    // cannot run before wait has started.
                    service.writeCharacteristic(characteristic, value);
                    // put thread to wait the concurrent lock through keyword wait()
                    service.lock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
