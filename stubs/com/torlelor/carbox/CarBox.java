package com.torlelor.carbox;

import android.content.Context;

import com.torlelor.uconnectmobile.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the car head unit ("car box") at the far end of the phone's classic Bluetooth link.
 * It is test host only: the start runner and the tests plug it in behind the RFCOMM socket that the
 * SDK opens; nothing in the app creates it.
 * <p>
 * It plays the unit's side of the link: the handshake (a 128-byte challenge, the check of the
 * app's SHA-256 answer, and the 16-byte ack that is the agreed IV under AES-128/CBC with the agreed
 * key), then the DQ packets (FE | 0x50+flags | length | payload, encrypted, zero-padded to 16 bytes
 * | sum of the bytes before). Command packets read (0), subscribe (1) or unsubscribe (2) properties
 * by read identifier; data packets write command properties by write identifier; a packet with the
 * response flag is acked. Property names and identifiers come from the box configuration the app
 * ships (res/raw/config_json_new); the values come from {@link CarState}.
 */
public class CarBox {
    private static final byte[] ACK = {(byte) 0xFE, 0x52, 0, 0, 0x50};
    private static final Object END = new Object();

    private final Map<Integer, String> readNames = new HashMap<>();
    private final Map<Integer, String> writeNames = new HashMap<>();
    private final Map<String, Integer> readIds = new HashMap<>();
    final CarState state;
    private volatile boolean refusing;
    private boolean on = true;
    private Link link;

    public CarBox(Context context) throws IOException {
        String config;
        try (InputStream in = context.getResources().openRawResource(R.raw.config_json_new);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            config = scanner.next();
        }
        try {
            JSONObject json = new JSONObject(config);
            JSONArray properties = json.getJSONArray("objectProperties");
            for (int i = 0; i < properties.length(); i++) {
                JSONObject p = properties.getJSONObject(i);
                String name = p.getString("propertyName");
                if (p.has("propertyReadConf")) {
                    int id = p.getJSONObject("propertyReadConf").getInt("identifier");
                    readNames.put(id, name);
                    readIds.put(name, id);
                }
                if (p.has("propertyWriteConf")) {
                    writeNames.put(p.getJSONObject("propertyWriteConf").getInt("identifier"), name);
                }
            }
            state = new CarState(json.getString("timestamp"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * A phone opens the link: the box writes into toApp and reads what the app writes into the
     * returned stream. An earlier link ends.
     */
    public synchronized PipedOutputStream open(OutputStream toApp) {
        if (link != null) {
            link.inbox.add(END);
        }
        link = new Link(toApp);
        link.start();
        return link.inlet;
    }

    /** Key off: the head unit ends the link and answers no phone until the key is on again. */
    public synchronized void keyOff() {
        on = false;
        if (link != null) {
            link.inbox.add(END);
        }
    }

    public synchronized void keyOn() {
        on = true;
    }

    /** True while the key is on: only then does the head unit take a Bluetooth link. */
    public synchronized boolean isOn() {
        return on;
    }

    /** While refusing, the box answers every handshake by closing the link. */
    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    /** True while a link has passed the handshake and is up. */
    public synchronized boolean isLinked() {
        return link != null && link.up;
    }

    /** The current value of a box property (its name in the configuration), or null. */
    public byte[] get(final String property) {
        return call(new Callable<byte[]>() {
            @Override
            public byte[] call() {
                return state.get(property);
            }
        });
    }

    /**
     * Uses the box's own controls, as the driver would (a command name of the configuration and
     * its bytes); the changes go to the app like any other.
     */
    public boolean press(final String command, final byte... data) {
        return call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                state.apply(command, data);
                return true;
            }
        }) != null;
    }

    /** Runs a task on the link's thread (or here with no link), so the state has one writer; null if it did not run. */
    private <T> T call(Callable<T> task) {
        Link current;
        synchronized (this) {
            current = link;
        }
        FutureTask<T> future = new FutureTask<>(task);
        if (current == null) {
            synchronized (state) {
                future.run();
            }
        } else {
            current.inbox.add(future);
        }
        try {
            return future.get(5, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            return null;
        }
    }

    private class Link extends Thread implements CarState.Out {
        final BlockingQueue<Object> inbox = new LinkedBlockingQueue<>();
        private final OutputStream toApp;
        private final Set<Integer> subscribed = new HashSet<>();
        private byte[] buffer = new byte[0];
        private int at;
        private long lastTick;
        private SecretKeySpec key;
        private IvParameterSpec iv;
        volatile boolean up;

        /** What the app writes. */
        final PipedOutputStream inlet = new PipedOutputStream() {
            @Override
            public void write(int b) {
                inbox.add(new byte[] {(byte) b});
            }

            @Override
            public void write(byte[] b, int off, int len) {
                inbox.add(Arrays.copyOfRange(b, off, off + len));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
                inbox.add(END);
            }
        };

        Link(OutputStream toApp) {
            super("car box link");
            setDaemon(true);
            this.toApp = toApp;
        }

        @Override
        public void run() {
            try {
                if (handshake()) {
                    synchronized (state) {
                        state.attach(this);
                    }
                    up = true;
                    lastTick = System.currentTimeMillis();
                    while (true) {
                        packet();
                    }
                }
            } catch (IOException | GeneralSecurityException | InterruptedException e) {
                // the link is over
            } finally {
                up = false;
                synchronized (state) {
                    if (state.out == this) {
                        state.out = null;
                    }
                }
                try {
                    toApp.close();
                } catch (IOException e) {
                    // already closed
                }
                synchronized (CarBox.this) {
                    if (link == this) {
                        link = null;
                    }
                }
            }
        }

        private boolean handshake() throws IOException, InterruptedException, GeneralSecurityException {
            byte[] challenge = new byte[128];
            new SecureRandom().nextBytes(challenge);
            write(challenge);
            byte[] answer = read(32);
            if (refusing || !MessageDigest.isEqual(answer, digest("DQ-RESPONSE", challenge))) {
                return false;
            }
            key = new SecretKeySpec(Arrays.copyOf(digest("DQ-KEY", challenge), 16), "AES");
            byte[] ivBytes = Arrays.copyOf(digest("DQ-IV", challenge), 16);
            iv = new IvParameterSpec(ivBytes);
            write(crypt(Cipher.ENCRYPT_MODE, ivBytes));
            return true;
        }

        private byte[] digest(String label, byte[] challenge) throws GeneralSecurityException {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(label.getBytes(StandardCharsets.US_ASCII));
            return sha.digest(challenge);
        }

        private byte[] crypt(int mode, byte[] data) throws GeneralSecurityException {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, key, iv);
            return cipher.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16));
        }

        /** Reads one packet from the app and acts on it. */
        private void packet() throws IOException, InterruptedException, GeneralSecurityException {
            byte[] header = new byte[4];
            do {
                header[0] = read(1)[0];
            } while (header[0] != (byte) 0xFE);
            System.arraycopy(read(3), 0, header, 1, 3);
            if ((header[1] & 0xF0) != 0x50) {
                return;
            }
            int flags = header[1] & 0x0F;
            int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
            boolean encrypted = (flags & 0x04) != 0;
            byte[] body = read(encrypted ? (length + 15) / 16 * 16 : length);
            byte sum = read(1)[0];
            if ((byte) (sum(header) + sum(body)) != sum || length == 0) {
                return; // damaged, or an ack of ours
            }
            if ((flags & 0x02) != 0) {
                write(ACK);
            }
            byte[] payload = encrypted ? crypt(Cipher.DECRYPT_MODE, body) : body;
            int i = 0;
            while (i < length) {
                int id = ((payload[i] & 0xFF) << 8) | (payload[i + 1] & 0xFF);
                if ((flags & 0x01) != 0) {
                    // data: id, length (0 then two bytes when long), value
                    int size = payload[i + 2] & 0xFF;
                    i += 3;
                    if (size == 0) {
                        size = ((payload[i] & 0xFF) << 8) | (payload[i + 1] & 0xFF);
                        i += 2;
                    }
                    byte[] value = Arrays.copyOfRange(payload, i, Math.min(i + size, payload.length));
                    i += size;
                    String command = writeNames.get(id);
                    if (command != null) {
                        synchronized (state) {
                            state.apply(command, value);
                        }
                    }
                } else {
                    // command: code, read identifier
                    int code = payload[i];
                    id = ((payload[i + 1] & 0xFF) << 8) | (payload[i + 2] & 0xFF);
                    i += 3;
                    String property = readNames.get(id);
                    if (property == null) {
                        continue;
                    }
                    if (code == 1) {
                        subscribed.add(id);
                        synchronized (state) {
                            state.subscribed(property);
                        }
                    } else if (code == 2) {
                        subscribed.remove(id);
                    } else if (code == 0 && state.get(property) != null) {
                        send(property, state.get(property), true);
                    }
                }
            }
        }

        private int sum(byte[] bytes) {
            int s = 0;
            for (byte b : bytes) {
                s += b;
            }
            return s;
        }

        @Override
        public boolean isSubscribed(String property) {
            return readIds.containsKey(property) && subscribed.contains(readIds.get(property));
        }

        /** A data packet with one property value; changes only go to subscribers. */
        @Override
        public void send(String property, byte[] value, boolean answer) {
            Integer id = readIds.get(property);
            if (id == null || (!answer && !subscribed.contains(id)) || value.length == 0) {
                return;
            }
            ByteArrayOutputStream entry = new ByteArrayOutputStream();
            entry.write(id >> 8);
            entry.write(id);
            if (value.length > 240) {
                entry.write(0);
                entry.write(value.length >> 8);
            }
            entry.write(value.length);
            entry.write(value, 0, value.length);
            int length = entry.size();
            try {
                byte[] body = crypt(Cipher.ENCRYPT_MODE, entry.toByteArray());
                byte[] packet = new byte[body.length + 5];
                packet[0] = (byte) 0xFE;
                packet[1] = 0x55; // publish, encrypted
                packet[2] = (byte) (length >> 8);
                packet[3] = (byte) length;
                System.arraycopy(body, 0, packet, 4, body.length);
                packet[packet.length - 1] = (byte) sum(Arrays.copyOf(packet, packet.length - 1));
                write(packet);
            } catch (IOException | GeneralSecurityException e) {
                inbox.add(END);
            }
        }

        private void write(byte[] bytes) throws IOException {
            toApp.write(bytes);
            toApp.flush();
        }

        /** The next n bytes from the app; tasks and the clock run while waiting. */
        private byte[] read(int n) throws IOException, InterruptedException {
            byte[] result = new byte[n];
            int got = 0;
            while (got < n) {
                if (at == buffer.length) {
                    Object next = inbox.poll(200, TimeUnit.MILLISECONDS);
                    long now = System.currentTimeMillis();
                    if (up && now - lastTick >= 1000) {
                        synchronized (state) {
                            state.tick(now - lastTick);
                        }
                        lastTick = now;
                    }
                    if (next == END) {
                        throw new EOFException();
                    } else if (next instanceof byte[]) {
                        buffer = (byte[]) next;
                        at = 0;
                    } else if (next instanceof FutureTask) {
                        synchronized (state) {
                            ((FutureTask<?>) next).run();
                        }
                    }
                    continue;
                }
                int take = Math.min(n - got, buffer.length - at);
                System.arraycopy(buffer, at, result, got, take);
                at += take;
                got += take;
            }
            return result;
        }
    }
}
