/*
 * Drives a Bluetooth Low Energy link to a unit through a bound BluetoothLEService. The first
 * connect() binds the service, and BluetoothLEServiceConnection then registers the GATT receiver
 * and connects; later calls connect through the service directly. onServicesDiscovered enables
 * notifications on the protocol in-characteristic and keeps the out-characteristic, through which
 * sendToUnit writes zero-padded 16-byte packets. onDataReceived runs a challenge/response
 * handshake, then forwards raw data. connectTimeout is posted 10 s after each attempt on a private
 * HandlerThread and is removed when the acknowledgement verifies.
 */
package com.dralelix.sdk.core;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.dralelix.sdk.utils.ByteUtils;
import com.dralelix.sdk.utils.DQLog;
import com.dralelix.sdk.utils.StringUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class BluetoothLEHardwareModule extends BaseConnection {
    BluetoothLEService service = null;
    BluetoothDevice device = null;
    /**
     * Static, so it is shared by all instances; BluetoothLEServiceConnection sets it together with
     * service and clears both on disconnect.
     */
    static boolean serviceBound;
    private final ServiceConnection serviceConnection = new BluetoothLEServiceConnection(this);
    /**
     * Set by onServicesDiscovered; sendToUnit fails while it is null.
     */
    private BluetoothGattCharacteristic outCharacteristic = null;
    DQUnit pendingUnit = null;
    private DQUnit connectedUnit = null;
    /**
     * True only once the acknowledgement verified; it selects raw forwarding in onDataReceived and
     * is what isConnected() reports.
     */
    private boolean connected = false;
    /**
     * Here true means the challenge response was sent, so the next chunk is checked as the
     * acknowledgement; unlike in the Classic module, it does not mean the link is usable.
     */
    private boolean authenticated = false;
    Vector<Byte> receiveBuffer = new Vector<>();
    final BroadcastReceiver gattReceiver = new GattBroadcastReceiver(this);
    Runnable connectTimeout = new DeferredWriteRunnable(this);
    /**
     * Runs on handlerThread, created in the constructor, so delayed work such as connectTimeout
     * does not depend on the caller's looper.
     */
    Handler handler;
    private HandlerThread handlerThread;
    private DQConnectivityType connectivityType = DQConnectivityType.Bluetooth_LE;

    /**
     * Reports connectedUnit, which is null if the link dropped before the acknowledgement
     * verified, then clears both units and the flags.
     */
    final void onGattDisconnected() {
        DQLog.d("BluetoothLEHardwareModule", "gattDisconnected");
        connected = false;
        authenticated = false;
        listener.onDisconnected(this, connectedUnit);
        connectedUnit = null; pendingUnit = null;
    }

    /**
     * Returns true after asking the bound service to disconnect, and the outcome arrives later
     * through onGattDisconnected. Returns false when the service is not bound.
     */
    @Override
    synchronized boolean disconnect(DQUnit unit) {
        if (serviceBound) {
            service.disconnect();
            return true;
        }
        return false;
    }

    /**
     * Registered with gattReceiver by BluetoothLEServiceConnection once the service binds.
     */
    static IntentFilter buildIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dralelix.sdk.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.dralelix.sdk.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.dralelix.sdk.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.dralelix.sdk.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    BluetoothLEHardwareModule() {
        handlerThread = new HandlerThread("BluetoothLEHardwareModuleHandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Returns false if unit is already the connected unit. Otherwise it drops any current link,
     * resets the handshake and looks for a BluetoothLEIdentifier wrapping a BluetoothDevice. With
     * the service unbound it binds and returns true, leaving the connect to onServiceConnected;
     * with it bound it posts the timeout and returns the service's connect result. With no such
     * identifier it returns false.
     */
    @Override
    synchronized boolean connect(DQUnit unit) {
        if(connectedUnit == unit) {
            return false;
        }
        DQLog.i("BluetoothLEHardwareModule", "connect");

        if (serviceBound) {
            service.disconnect();
        }

        receiveBuffer = new Vector<>(128);
        // A new link starts its own handshake; its bytes are not the old unit's data.
        connected = false;
        authenticated = false;

        for(HardwareIdentifier id : unit.identifiers){
            if(id instanceof BluetoothLEIdentifier && id.getDeviceIdentifier() instanceof BluetoothDevice){
                if(!serviceBound) {
                    Context context;
                    try {
                        context = ModuleRegistry.MAIN_INSTANCE.getContext();
                    } catch (DQNullContextException e) {
                        e.printStackTrace();
                        listener.onConnectionFailed(this, unit, new DQError(DQError.E_GENERIC, "Context error"));
                        return false;
                    }
                    if (!context.bindService(new Intent(context, BluetoothLEService.class), serviceConnection, Context.BIND_AUTO_CREATE)) {
                        DQLog.e("BluetoothLEHardwareModule", "Unable to start BLE service");
                        listener.onConnectionFailed(this, unit, new DQError(DQError.E_GENERIC, "Unable to start BLE service"));
                        return false;
                    }
                    // device and pendingUnit are stored for onServiceConnected, which connects to
                    // device and whose handshake fills pendingUnit.
                    device = (BluetoothDevice)id.getDeviceIdentifier();
                    pendingUnit = unit;
                    return true;
                } else {
                    device = (BluetoothDevice)id.getDeviceIdentifier();
                    pendingUnit = unit;
                    // Posted before connecting; it is removed only when the acknowledgement
                    // verifies.
                    handler.postDelayed(connectTimeout, 10000L);
                    return service.connect(device);
                }
            }
        }
        return false;
    }

    @Override
    boolean sendRequestWithData(DQUnit unit, byte[] data) {
        return sendToUnit(data);
    }

    @Override
    Integer getTypeId() {
        return 1;
    }

    final void onGattConnected() {
        DQLog.d("BluetoothLEHardwareModule", "gattConnected");
    }

    /**
     * Only the service whose UUID matches PROTO_SERVICE, compared case-insensitively, is used. Its
     * in-characteristic gets notifications enabled, and its out-characteristic becomes the write
     * target.
     */
    void onServicesDiscovered(List<BluetoothGattService> serviceList) {
        DQLog.d("BluetoothLEHardwareModule", "gattServicesDiscovered");
        for (BluetoothGattService s : serviceList) {

            DQLog.d("BluetoothLEHardwareModule","Service UUID: {}", s.getUuid().toString());

            if (s.getUuid().toString().equalsIgnoreCase(BluetoothLEService.PROTO_SERVICE)) {
                List<BluetoothGattCharacteristic> characteristicList = s.getCharacteristics();

                for (BluetoothGattCharacteristic c : characteristicList) {

                    DQLog.d("BluetoothLEHardwareModule","Characteristic UUID: {}", c.getUuid().toString());

                    if (c.getUuid().toString().equalsIgnoreCase(BluetoothLEService.PROTO_IN_CHAR)) {
                        // A notification failure reports a connection failure and clears
                        // pendingUnit, but the remaining characteristics are still scanned.
                        if (!service.setCharacteristicNotification(c, true)) {
                            listener.onConnectionFailed(this, pendingUnit, new DQError(DQError.E_GENERIC, "Unable to start notification"));
                            pendingUnit = null;
                        }
                    }
                    if (c.getUuid().toString().equalsIgnoreCase(BluetoothLEService.PROTO_OUT_CHAR)) {
                        outCharacteristic = c;
                    }
                }
            }
        }
    }

    /**
     * Synchronized with connect() and disconnect(). It has three stages: unauthenticated, it
     * gathers at least 128 bytes and sends the computed response. Authenticated but not connected,
     * it checks each chunk as the acknowledgement. Connected, it forwards data.
     */
    synchronized void onDataReceived(byte[] receivedData) {
        DQLog.d("BluetoothLEHardwareModule","gattDataReceived");
        if (!connected) {
            if (!authenticated) {
                //authentication in progress
                for (byte aReceivedData : receivedData)
                    receiveBuffer.add(aReceivedData);
                //enough data to decrypt
                if (receiveBuffer.size() >= 128) {
                    Object[] literalBytes = receiveBuffer.toArray();
                    byte[] byteArray = new byte[receiveBuffer.size()];
                    for (int i = 0; i < receiveBuffer.size(); i++)
                        byteArray[i] = (Byte) literalBytes[i];
                    Vector res = AuthenticationHelper.computeAuthResponse(byteArray);
                    // The result must hold exactly three elements: the response and the two values
                    // given to AesCipher. Anything else ends the attempt and clears pendingUnit.
                    if (res == null || res.size() != 3) {
                        DQLog.wtf("BluetoothLEHardwareModule","Authentication - compute password failed! bytes received (size {} ) {}", byteArray.length, Arrays.toString(byteArray));
                        receiveBuffer = new Vector<>();
                        listener.onConnectionFailed(this, pendingUnit, new DQError(DQError.E_GENERIC,"Connection Failed"));
                        pendingUnit = null;
                        return;
                    }
                    byte[] response = (byte[]) res.elementAt(0);
                    if (response != null) {
                        receiveBuffer = new Vector<>();
                        // authenticated is set only if every packet of the response was written;
                        // otherwise the attempt fails.
                        if(!sendToUnit(response)) {
                            listener.onConnectionFailed(this, pendingUnit, new DQError(DQError.E_GENERIC,"Connection Failed"));
                            pendingUnit = null;
                        } else {
                            authenticated = true;
                            pendingUnit.cipher = new AesCipher((byte[]) res.elementAt(1), (byte[]) res.elementAt(2));
                        }
                    }
                }
            } else {
                //Check password ACK
                if (receivedData != null && pendingUnit != null && pendingUnit.cipher != null) {
                    // Each chunk is checked alone, without buffering, so the acknowledgement must
                    // arrive in a single notification. A failed check changes no state and waits
                    // for the next chunk.
                    if (AuthenticationHelper.verifyAuthAck(receivedData, pendingUnit.cipher)) {
                        DQLog.d("BluetoothLEHardwareModule","Auth ack received, Connected!");
                        handler.removeCallbacks(connectTimeout);
                        connected = true;
                        connectedUnit = pendingUnit;
                        pendingUnit = null;
                        listener.onConnected(this, connectedUnit);
                    } else {
                        //No acknowledgement from the Unit (timeout or other data)
                        DQLog.w("BluetoothLEHardwareModule","Expecting auth ack, received \"{}\" instead", StringUtils.bytesToHex(receivedData));
                    }
                }
            }
        } else {
            listener.onRawData(this, connectedUnit, receivedData);
        }
    }

    /**
     * Splits value into 16-byte packets, zero-pads the last one to 16 and writes them in order,
     * stopping at the first failure. For example, 37 bytes give 2 full packets plus 5 bytes, so 3
     * packets, with 11 zeros after the last; 32 bytes give exactly 2. A null value or missing
     * out-characteristic returns false, and an empty array writes nothing and returns true.
     */
    boolean sendToUnit(byte[] value) {
        DQLog.d("BluetoothLEHardwareModule","sendToDraleLixUnit");

        int speed = 16;
        int numberOfPackets;

        if (value != null) {
            // data is split into 16-byte packets, each one zero-padded to 16 bytes
            numberOfPackets = value.length / speed;
            int lastPacketSize = value.length % speed;

            if (lastPacketSize != 0) {
                numberOfPackets++;
            } else {
                // When the length divides evenly, the last packet is a full 16 bytes like the
                // others.
                lastPacketSize = speed;
            }

            for (int ii = 0; ii < numberOfPackets; ii++) {
                byte[] packet;
                int indexFrom = ii * speed;
                if (ii == (numberOfPackets - 1)) {
                    packet = Arrays.copyOfRange(value, indexFrom, indexFrom + lastPacketSize);
                } else {
                    packet = Arrays.copyOfRange(value, indexFrom, indexFrom + speed);
                }

                BluetoothGattCharacteristic c = outCharacteristic;
                if(c != null){
                    packet = ByteUtils.fillToSize(packet, speed, (byte)0x00, false);
                    if(!service.writeData(c, packet)){
                        return false;
                    }
                }else{
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Returns false when the device lacks the Bluetooth LE feature or no context is available;
     * otherwise it returns whether the handshake completed.
     */
    @Override
    boolean isConnected() {
        PackageManager pm;
        try {
            pm = ModuleRegistry.MAIN_INSTANCE.getContext().getPackageManager();
            if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                return false;
            }
        } catch (DQNullContextException e) {
            e.printStackTrace();
            return false;
        }
        return connected;
    }

    @Override
    DQConnectivityType getConnectivityType() {
        return connectivityType;
    }
}
