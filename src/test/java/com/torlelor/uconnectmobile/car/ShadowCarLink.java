package com.torlelor.uconnectmobile.car;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.torlelor.carbox.CarBox;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Host stand-in for the start and the tests: the insecure RFCOMM socket that the SDK's classic
 * Bluetooth transport opens (Robolectric shadows only the secure one) leads to the car box.
 */
@Implements(BluetoothDevice.class)
public class ShadowCarLink extends ShadowBluetoothDevice {
    /** The car box at the far end; with none, or with its key off, the socket does not connect. */
    public static CarBox box;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket link = Shadow.extract(socket);
        if (box == null || !box.isOn()) {
            link.setConnectException(new IOException("no car in range"));
            socket.close();
        } else {
            link.setOutputStream(box.open(link.getInputStreamFeeder()));
        }
        return socket;
    }
}
