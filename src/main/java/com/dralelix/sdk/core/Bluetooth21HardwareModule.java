/*
 * Runs a Bluetooth Classic RFCOMM link to a unit. connect() starts a ConnectThread that opens the
 * socket off the caller's thread; on success it hands the socket to onConnected(), which starts a
 * ConnectedThread that reads in a loop. Incoming bytes go to onDataReceived(). It first gathers a
 * 128-byte challenge, writes the computed response and puts an AesCipher on the pending unit. It
 * then gathers a 16-byte acknowledgement before it reports the unit connected, and after that it
 * forwards each chunk to the listener as raw data. Both threads share the handshake flags, the two
 * buffers and pendingUnit/connectedUnit; the synchronized connect() and disconnect() reset them.
 */
package com.dralelix.sdk.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;

import com.dralelix.sdk.utils.ByteUtils;
import com.dralelix.sdk.utils.DQLog;
import com.dralelix.sdk.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.Vector;

class Bluetooth21HardwareModule extends BaseConnection {
    /**
     * Becomes true only after the unit's acknowledgement verifies; until then onDataReceived
     * treats incoming bytes as handshake data and isConnected() reports false.
     */
    private boolean authenticated = false;
    /**
     * Set once the challenge response has been written; it selects which handshake stage
     * onDataReceived is in, challenge gathering or acknowledgement gathering.
     */
    private boolean authSent = false;

    /**
     * Cleared when the thread hands off its socket, so a replaced thread can tell it is stale by
     * comparing itself with this field under the module lock.
     */
    private ConnectThread connectThread;

    /**
     * sendRequestWithData writes through this thread, and a failing reader only triggers
     * disconnect while it is still this field.
     */
    private ConnectedThread connectedThread;
    /**
     * Gathers challenge bytes until at least 128 have arrived; connect() and a sent response
     * replace it with a fresh vector.
     */
    Vector<Byte> receiveBuffer = new Vector<>(128);
    /**
     * Gathers the acknowledgement after the response was sent; it is replaced whenever 16 or more
     * bytes have been examined, whether or not they verified.
     */
    Vector<Byte> authBuffer = new Vector<>(16);
    /**
     * Receives the cipher during the handshake and moves to connectedUnit when the acknowledgement
     * verifies.
     */
    private DQUnit pendingUnit;
    private DQUnit connectedUnit;
    private DQConnectivityType connectivityType = DQConnectivityType.Bluetooth_2_1;

    /**
     * Tears down both threads and clears the handshake state. It then reports onDisconnected with
     * the given unit and returns true, even when nothing was open; the worker threads call it with
     * pendingUnit or connectedUnit when a connect or read fails.
     */
    @Override
    public synchronized boolean disconnect(DQUnit arg) {
        DQLog.i("Bluetooth21HardwareModule", "disconnect");
        if (connectThread != null) {
            connectThread.closeSocket();
            connectThread = null;
        }
        if (connectedThread != null) {
            // This method holds the module lock while it clears connectedThread. The reader's
            // failure path checks that field under the same lock, finds null, and does not call
            // disconnect a second time.
            connectedThread.cancel();
            connectedThread.closeSocket();
            connectedThread = null;
        }
        authenticated = false;
        authSent = false;
        connectedUnit = null;
        listener.onDisconnected(this, arg);
        return true;
    }

    /**
     * Returns false for a null or already-connected unit, or when no identifier is a
     * BluetoothClassicIdentifier wrapping a BluetoothDevice. Otherwise it closes earlier sockets,
     * resets the handshake, starts a new ConnectThread and returns true at once; the outcome
     * arrives later through the listener.
     */
    @Override
    public synchronized boolean connect(DQUnit arg) {
        DQLog.i("Bluetooth21HardwareModule", "connect");

        if (arg == null) {
            DQLog.e("Bluetooth21HardwareModule","Connect  method called on a null DraleLix Unit!");
            return false;
        }
        if(arg.connected){
            DQLog.i("Bluetooth21HardwareModule","Called connect to a unit that is already connected (serial: {})", arg.serial);
            return false;
        }

        for(HardwareIdentifier id : arg.identifiers){
            if(id instanceof BluetoothClassicIdentifier && id.getDeviceIdentifier() instanceof BluetoothDevice){
                pendingUnit = arg;
                // Closing the old sockets before the fields are replaced makes an earlier
                // ConnectThread abort or find itself no longer current, so it cannot hand its
                // socket to onConnected.
                if (connectThread != null) {
                    connectThread.closeSocket();
                    connectThread = null;
                }
                if (connectedThread != null) {
                    connectedThread.closeSocket();
                    connectedThread = null;
                }
                authenticated = false;
                authSent = false;
                connectThread = new ConnectThread((BluetoothDevice)id.getDeviceIdentifier());
                connectThread.start();
                // Replacing the buffers after start() still comes before any data. The new thread
                // must take the module lock before it starts a reader, and connect() holds that
                // lock until it returns.
                receiveBuffer = new Vector<>(128);
                authBuffer = new Vector<>(16);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean sendRequestWithData(DQUnit unit, byte[] data){
        // The field is read once into a local so that a concurrent disconnect clearing it cannot
        // slip in between the null check and the write.
        ConnectedThread thread = connectedThread;
        if(thread == null){
            return false;
        }
        return thread.write(data);
    }

    @Override
    Integer getTypeId() {
        return 2;
    }

    /**
     * Does the blocking socket connect on its own thread. On failure it closes the socket, reports
     * the error and disconnects pendingUnit; on success it hands over to onConnected under the
     * module lock.
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket socket;
        private final BluetoothDevice device;

        public ConnectThread(BluetoothDevice d) {
            BluetoothSocket tmp = null;
            device = d;
            try {
                // Uses an insecure RFCOMM socket to the well-known Serial Port Profile UUID. If
                // creation throws, socket stays null, and run() reports and disconnects instead of
                // connecting.
                tmp = d.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                DQLog.i("Bluetooth21HardwareModule", "Bt 2.1 Socket created");
            } catch (Exception e) {
                DQLog.i("Bluetooth21HardwareModule", "Bt 2.1 Socket creation error");
                onError(e.getMessage());
            }
            socket = tmp;
        }

        /**
         * BluetoothSocket.close() aborts a connect() blocked on another thread, so calling this
         * from connect() or disconnect() sends run() down its failure path.
         */
        public void closeSocket() {
            try {
                if(socket != null)
                    socket.close();
                else
                    onError("ConnectThread socket not created");
            } catch (IOException e) {
                onError(e.getMessage());
            }
        }

        @Override
        public void run() {
            if (socket != null) {
                try {
                    socket.connect();
                    DQLog.i("Bluetooth21HardwareModule", "Bt 2.1 Socket connected");
                } catch (Exception e) {
                    DQLog.i("Bluetooth21HardwareModule", "Bt 2.1 Socket connection error: {}", e.getLocalizedMessage());

                    try {
                        socket.close();
                    } catch (Exception e2) {
                        onError(e2.getMessage());
                    }
                    onError(e.getMessage());
                    disconnect(pendingUnit);
                    return;
                }

                // If connect() or disconnect() has replaced or cleared connectThread in the
                // meantime, this socket is not started.
                synchronized (Bluetooth21HardwareModule.this) {
                    if (connectThread != this) {
                        return;
                    }
                    // Cleared before onConnected, because onConnected closes the socket of any
                    // connectThread it still finds.
                    connectThread = null;
                    onConnected(socket, device);
                }
            }
            else {
                onError("ConnectThread socket not created");
                disconnect(pendingUnit);
            }
        }
    }

    /**
     * Called from ConnectThread while it holds the module lock. It closes any leftover thread
     * sockets and starts the reading thread on s.
     */
    private void onConnected(BluetoothSocket s,BluetoothDevice d) {
        DQLog.i("Bluetooth21HardwareModule", "connected");
        if (connectThread != null) {
            connectThread.closeSocket();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.closeSocket();
            connectedThread = null;
        }
        connectedThread = new ConnectedThread(s);
        connectedThread.start();
    }

    /**
     * Owns the open socket's streams, serves the writes from sendRequestWithData and the
     * handshake, and runs a blocking read loop until an error or cancel().
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream inputStream;
        private final OutputStream outputStream;
        boolean running = true;

        public ConnectedThread(BluetoothSocket s) {
            socket = s;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = s.getInputStream();
                tmpOut = s.getOutputStream();
            } catch (IOException e) {
                // Leaves both streams null on failure; run() checks this first and disconnects
                // instead of reading.
                tmpIn = null;
                tmpOut = null;
                onError(e.getMessage());
            }

            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        /**
         * Returns false after reporting the error when the write throws; a null stream also ends
         * here through the catch.
         */
        public boolean write(byte[] bytes) {
            try {
                outputStream.write(bytes);
                return true;
            } catch (Exception e) {
                onError(e.getMessage());
            }
            return false;
        }

        /**
         * Clearing running stops the loop at its next check; disconnect() closes the socket right
         * after this.
         */
        public void cancel() {
            running = false;
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                onError(e.getMessage());
            }
        }

        public void closeSocket() {
            try {
                if(socket != null)
                    socket.close();
                else
                    onError("ConnectedThread socket not created");
            } catch (IOException e) {
                onError(e.getMessage());
            }
        }

        @Override
        public void run() {
            if(inputStream == null || outputStream == null){
                onError("Unable to open Streams");
                disconnect(pendingUnit);
                return;
            }
            // Each read passes on only the bytes actually returned. A 40-byte read, for example,
            // yields a 40-element array, so stale bytes from this 1024-byte scratch buffer never
            // reach the handshake buffers.
            byte[] buffer = new byte[1024];  // buffer store for the stream
            int bytes; // bytes returned from read()
            // Keep listening to the InputStream until an exception occurs
            while (running) {
                try {
                    // Read from the InputStream
                    bytes = inputStream.read(buffer);
                    // Turns end of stream (-1) into an IOException so that it takes the same
                    // disconnect path as a read error.
                    if (bytes < 0) throw new IOException("stream closed");
                    byte[] readBuf = new byte[bytes];
                    System.arraycopy(buffer, 0, readBuf, 0, bytes);
                    onDataReceived(readBuf);

                } catch (IOException e) {
                    DQLog.e("Bluetooth21HardwareModule", "Error while reading data from unit: {}", e.getLocalizedMessage());
                    onError(e.getMessage());
                    // Only the thread still registered as connectedThread disconnects; a thread
                    // already replaced or cleared exits quietly. It reports connectedUnit once
                    // authenticated, otherwise pendingUnit.
                    synchronized (Bluetooth21HardwareModule.this) {
                        if (connectedThread == this) {
                            disconnect(authenticated ? connectedUnit : pendingUnit);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Runs on the reading thread. Before authSent, bytes gather until at least 128 are held, and
     * the whole buffer goes to computeAuthResponse. Element 0 of its result is written back, and
     * elements 1 and 2 build the unit's AesCipher. After authSent, bytes gather until at least 16
     * are held and are checked with verifyAuthAck. Once authenticated, each chunk goes straight to
     * onRawData.
     */
    private void onDataReceived(byte[] receivedData) {
        DQLog.d("Bluetooth21HardwareModule", "receivedData "+ StringUtils.bytesToHex(receivedData));
        if (!authenticated) {
            //auth in progress
            if(!authSent) {
                for (byte aReceivedData : receivedData)
                    receiveBuffer.add(aReceivedData);
                //enough data to decrypt
                if (receiveBuffer.size() >= 128) {
                    // For example, reads of 100 and then 60 bytes leave 160 buffered, and all 160
                    // are passed on, not just the first 128.
                    Object[] literalBytes = receiveBuffer.toArray();
                    byte[] byteArray = new byte[receiveBuffer.size()];
                    for (int i = 0; i < receiveBuffer.size(); i++)
                        byteArray[i] = (Byte) literalBytes[i];
                    Vector res = AuthenticationHelper.computeAuthResponse(byteArray);
                    byte[] response = null;
                    if (res != null)
                        response = (byte[]) res.elementAt(0);
                    // Without a response, the buffer keeps its contents and authSent stays false,
                    // so the next read repeats the computation on a larger buffer.
                    if (response != null) {
                        receiveBuffer = new Vector<>(128);
                        connectedThread.write(response);
                        authSent = true;
                        // Attached to pendingUnit so the acknowledgement check below can verify
                        // with it.
                        pendingUnit.cipher = new AesCipher((byte[]) res.elementAt(1), (byte[]) res.elementAt(2));
                    }
                }
            }
            else{
                //Auth ack must be 16 bytes long
                for (byte aReceivedData : receivedData)
                    authBuffer.add(aReceivedData);
                //wait until a auth ack is fully received
                if (authBuffer.size() >= 16) {
                    //check that we expecting auth or connect
                    if(receivedData != null && pendingUnit != null && pendingUnit.cipher != null) {
                        //Check password ACK
                        byte[] authReceive = ByteUtils.getPrimitiveArray(authBuffer);
                        // On success the pending unit becomes connectedUnit and pendingUnit is
                        // cleared, so later errors and disconnects report connectedUnit.
                        if (AuthenticationHelper.verifyAuthAck(authReceive, pendingUnit.cipher)) {
                            DQLog.d("Bluetooth21HardwareModule", "Auth ack received, Connected!");

                            authenticated = true;
                            connectedUnit = pendingUnit;
                            pendingUnit = null;
                            listener.onConnected(this, connectedUnit);
                        } else {
                            //No acknowledgement from the Unit (timeout or other data)
                            DQLog.w("Bluetooth21HardwareModule", "Expecting auth ack, received \"{}\" instead", StringUtils.bytesToHex(receivedData));
                        }
                    }
                    // Reset in both outcomes. A 20-byte chunk, for example, is checked whole and
                    // all 20 bytes are then dropped, so the next bytes get a fresh check.
                    authBuffer = new Vector<>(16);
                }
            }
        } else {
            //authenticated, forward data to the listener
            listener.onRawData(this, connectedUnit, receivedData);
        }
    }

    /**
     * The listener gets a fixed DQError text whatever the cause. The unit reported is
     * connectedUnit once authenticated, else pendingUnit.
     */
    private void onError(String message) {
        DQLog.i("Bluetooth21HardwareModule", "manageError");
        listener.onConnectionFailed(this, authenticated ? connectedUnit :  pendingUnit, new DQError("Driver Manage Error"));
    }

    /**
     * Returns false when the device lacks the Bluetooth feature or no context is available.
     * Otherwise it returns true only if the handshake finished and a reading thread is still
     * registered.
     */
    @Override
    boolean isConnected() {
        PackageManager pm;
        try {
            pm = ModuleRegistry.MAIN_INSTANCE.getContext().getPackageManager();
            if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                return false;
            }
        } catch (DQNullContextException e) {
            e.printStackTrace();
            return false;
        }
        return authenticated && connectedThread != null;
    }

    @Override
    DQConnectivityType getConnectivityType() {
        return connectivityType;
    }
}
