/*
 * Wraps one Bluetooth LE GATT connection as a bound Android service that clients reach in-process
 * through LocalBinder. It checks that BLE is supported and switched on, then connects to a device,
 * reusing the existing BluetoothGatt when the address matches. It can also enable notifications,
 * read and write characteristics, and turn values of the protocol input characteristic into
 * ACTION_DATA_AVAILABLE broadcasts. The instance shares bluetoothGatt, deviceAddress and the
 * sender thread across these calls, and every instance shares the static mConnectionState. connect
 * must succeed before reads, writes or notification changes do anything.
 */
package com.dralelix.sdk.core;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import com.dralelix.sdk.utils.DQLog;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The GATT classes used here require API level 18 or later.
 */
@TargetApi(18)
public class BluetoothLEService extends Service {
    static String TAG = "BluetoothLEService"; //$NON-NLS-1$

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    BluetoothGatt bluetoothGatt;

    public static final String ACTION_GATT_CONNECTED = "com.dralelix.sdk.ACTION_GATT_CONNECTED"; //$NON-NLS-1$
    public static final String ACTION_GATT_DISCONNECTED = "com.dralelix.sdk.ACTION_GATT_DISCONNECTED"; //$NON-NLS-1$
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.dralelix.sdk.ACTION_GATT_SERVICES_DISCOVERED"; //$NON-NLS-1$
    public static final String ACTION_DATA_AVAILABLE = "com.dralelix.sdk.ACTION_DATA_AVAILABLE"; //$NON-NLS-1$
    public static final String EXTRA_DATA = "com.dralelix.sdk.EXTRA_DATA"; //$NON-NLS-1$
    public static final String AUTH_DATA = "com.dralelix.sdk.AUTH_DATA"; //$NON-NLS-1$

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_SERVICE_DISCOVERED = 3;

    /**
     * Public and static, so it holds one connection state for all instances; within this class it
     * is only ever set to STATE_CONNECTING.
     */
    public static Integer mConnectionState = STATE_DISCONNECTED;

    private final IBinder binder = new LocalBinder();
    private final BluetoothGattCallback gattCallback = new GattCallback(this);
    /**
     * Writing this descriptor is what switches notifications on or off at the remote device;
     * setCharacteristicNotification alone only changes local delivery.
     */
    protected static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Compared case-insensitively in broadcastUpdate, because UUID.toString yields lowercase while
     * this constant is uppercase.
     */
    public static String PROTO_IN_CHAR = "85279D3F-55E7-4963-8F34-09C40F0D935A";
    public static String PROTO_OUT_CHAR = "85279D3F-55E7-4963-8F34-09C40F0D935B";
    public static String PROTO_SERVICE = "88FE7F19-B739-4029-909B-38A74465DD7B";
    /**
     * Address of the last device passed to connectGatt; close does not clear it, but the null
     * bluetoothGatt it leaves still forces a new connection.
     */
    String deviceAddress;
    Object lock = new Object();
    Thread sendThread;
    /**
     * Runs on the sender thread that connect starts.
     */
    Runnable sendRunnable = new CharacteristicWriter(this);
    /**
     * Unbounded queue, so offer in writeData does not fail for lack of capacity.
     */
    LinkedBlockingQueue<WriteRequest> writeQueue = new LinkedBlockingQueue<WriteRequest>();

    /**
     * Pairs a characteristic with the bytes to write to it; the array is kept as passed, not
     * copied.
     */
    class WriteRequest {
        BluetoothGattCharacteristic characteristic;
        byte[] value;

        WriteRequest(BluetoothGattCharacteristic c, byte[] v) {
            this.characteristic = c;
            this.value = v;
        }

        BluetoothGattCharacteristic getCharacteristic() {
            return characteristic;
        }

        byte[] getValue() {
            return value;
        }
    }

    public class LocalBinder extends Binder {
        public BluetoothLEService getService() {
            return BluetoothLEService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returns false at the first failed step: no context from ModuleRegistry, no BLE feature, no
     * BluetoothManager, no adapter, or adapter disabled. The manager is cached across calls, but
     * the adapter is fetched again each time.
     */
    private boolean initialize() {
        Context mContext;
        try {
            mContext = ModuleRegistry.MAIN_INSTANCE.getContext();
        } catch (DQNullContextException e) {
            e.printStackTrace();
            return false;
        }
        if (!mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            DQLog.e(TAG, "Bluetooth LE not supported."); //$NON-NLS-1$
            return false;
        }

        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                DQLog.e(TAG, "Unable to initialize BluetoothManager."); //$NON-NLS-1$
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            DQLog.e(TAG, "Unable to obtain a BluetoothAdapter."); //$NON-NLS-1$
            return false;
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                DQLog.e(TAG, "Bluetooth not enabled."); //$NON-NLS-1$
                return false;
            }
        }
        return true;
    }

    public boolean connect(BluetoothDevice device) {
        // Because of the short-circuit, initialize runs only while no adapter has been stored.
        if (bluetoothAdapter == null && !initialize()) {
            return false;
        }

        if (device == null || device.getAddress() == null) {
            DQLog.w(TAG, "BluetoothAdapter not initialized or wrong devices."); //$NON-NLS-1$
            return false;
        }

        // A sender thread starts on every call that passes the checks, before either the reuse
        // path or the new-connection path.
        sendThread = new Thread(sendRunnable, "DraleLix BLE Send Data"); //$NON-NLS-1$
        sendThread.start();

        // Try using an existing mBluetoothGatt for connection.
        if (deviceAddress != null && device.getAddress().equals(deviceAddress)
                && bluetoothGatt != null) {
            DQLog.d(TAG, "Trying to use an existing mBluetoothGatt for connection."); //$NON-NLS-1$

            // Reconnects the existing client; if this returns false, the connection state is left
            // unchanged.
            if (bluetoothGatt.connect()) {
                synchronized (mConnectionState) {
                    mConnectionState = STATE_CONNECTING;
                }
                return true;
            } else {
                return false;
            }
        }

        // autoConnect false requests a direct connection attempt; connection events are delivered
        // to gattCallback.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);

        // Storing the address here lets a later connect to the same device take the reuse path
        // above.
        deviceAddress = device.getAddress();
        DQLog.d(TAG, "Trying to create a new connection."); //$NON-NLS-1$
        synchronized (mConnectionState) {
            mConnectionState = STATE_CONNECTING;
        }

        return true;
    }

    /**
     * Keeps bluetoothGatt so that connect can reconnect it; only close releases it.
     */
    public synchronized void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            DQLog.w(TAG, "BluetoothAdapter not initialized"); //$NON-NLS-1$
            return;
        }
        if (sendThread != null) {
            sendThread.interrupt();
            sendThread = null;
        }
        bluetoothGatt.disconnect();
    }

    /**
     * Releases the GATT client and nulls it, so the next connect builds a new one through
     * connectGatt.
     */
    public synchronized void close() {
        if (bluetoothGatt == null) {
            return;
        }
        if (sendThread != null) {
            sendThread.interrupt();
            sendThread = null;
        }
        bluetoothGatt.close();

        bluetoothGatt = null;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            DQLog.w(TAG, "BluetoothAdapter not initialized"); //$NON-NLS-1$
            return;
        }

        bluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * The local notification flag is set before the descriptor lookup, so a false result for a
     * missing descriptor still leaves it changed. A true result only means the descriptor write
     * was issued.
     */
    public boolean setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            DQLog.w(TAG, "BluetoothAdapter not initialized"); //$NON-NLS-1$
            return false;
        }

        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(CCC_DESCRIPTOR_UUID);
        if (descriptor == null) {
            return false;
        }

        descriptor
                .setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

        bluetoothGatt.writeDescriptor(descriptor);

        return true;
    }

    /**
     * Writes at once and returns the GATT result; null data returns false without touching the
     * characteristic.
     */
    public boolean writeCharacteristic(
            BluetoothGattCharacteristic characteristic, byte data[]) {
        if (data == null || bluetoothGatt == null) {
            return false;
        }

        characteristic.setValue(data);
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Returns null rather than an empty list when there is no connection.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (bluetoothGatt == null) {
            return null;
        }
        return bluetoothGatt.getServices();
    }

    /**
     * Only enqueues the request and returns immediately, unlike writeCharacteristic, which writes
     * straight away.
     */
    public boolean writeData(BluetoothGattCharacteristic ch, byte[] data) {
        return writeQueue.offer(new WriteRequest(ch, data));
    }

    final void broadcastAction(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * The action argument is not used. Only the protocol input characteristic yields a broadcast:
     * ACTION_DATA_AVAILABLE with its current value as EXTRA_DATA. Any other characteristic sends
     * nothing.
     */
    final void broadcastUpdate(String action,
                               BluetoothGattCharacteristic characteristic) {
        final Intent intent;
        if (characteristic.getUuid().toString()
                .equalsIgnoreCase(PROTO_IN_CHAR)) {
            final byte[] data = characteristic.getValue();
            intent = new Intent(ACTION_DATA_AVAILABLE);
            intent.putExtra(EXTRA_DATA, data);
        } else {
            intent = null;
        }

        if (intent != null) {
            sendBroadcast(intent);
        }
    }
}
