/*
 * Drives the middleware device end to end over a loopback connection. Setup builds the object and
 * its unit from the cached configuration, then walks them through discovery and connection. The
 * tests cover settings loading, delivery of published samples to typed listeners, subscription and
 * command packets, ack and timeout handling, rebuilding an object, and the command dispatcher with
 * its listener forms. The registries are static singletons, so setup drops and rebuilds the object
 * before every test.
 */
package com.dralelix.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.dralelix.sdk.utils.ByteUtils;
import com.torlelor.dquidmiddleware.DralelixDevice;
import com.torlelor.dquidmiddleware.servlets.DralelixRadioServlet;
import com.torlelor.dquidmiddleware.utils.DraleLixSettingsManager;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import dralelix.sdk.core.events.CallbackResult;
import dralelix.sdk.core.events.ConnectionStatus;
import dralelix.sdk.core.events.DquidCallbackResult;
import dralelix.sdk.core.events.DquidPayload;
import dralelix.sdk.core.events.DralelixManager;
import dralelix.sdk.core.events.DralelixPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.EventRouter;
import dralelix.sdk.core.events.PlaybackEventListener;
import dralelix.sdk.core.events.Request;
import dralelix.sdk.core.events.RequestError;
import dralelix.sdk.core.events.ValueProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The middleware's device on a connected object whose transport is a loopback car: it records
 * what the app sends and acks what asks for an ack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DralelixDeviceTest {

    /**
     * Every packet sent through this connection lands in the received queue; acks and published
     * samples go back into the core through the listener set with setListener.
     */
    static class Car extends BaseConnection {
        final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        /**
         * The timeout test clears this, so a command never gets its ack.
         */
        volatile boolean acks = true;

        @Override DQConnectivityType getConnectivityType() { return DQConnectivityType.Bluetooth_2_1; }
        @Override boolean isConnected() { return true; }
        /**
         * Setup sets the unit's connected flag directly, not through connect or disconnect.
         */
        @Override boolean connect(DQUnit unit) { return false; }
        @Override boolean disconnect(DQUnit unit) { return false; }
        @Override Integer getTypeId() { return 9; }

        @Override
        boolean sendRequestWithData(DQUnit unit, byte[] data) {
            received.add(data);
            // The car answers only packets with bit 0x02 of the second byte set (0x53 has it, 0x50
            // does not), and it answers inside the send call. The reply is an empty packet: flags
            // 0x52, length 0, and checksum 0x50, the low byte of 0xFE + 0x52 = 0x150.
            if (acks && (data[1] & 0x02) != 0) {
                listener.onRawData(this, unit, new byte[] {(byte) 0xFE, 0x52, 0, 0, 0x50});
            }
            return true;
        }

        void publish(DQUnit unit, short id, Byte... data) {
            Map<Short, List<Byte>> payload = new HashMap<>();
            payload.put(id, Arrays.asList(data));
            // Encodes the sample as a data packet without the response flag, using the unit's
            // cipher, and feeds it in as if it had been read from the link.
            listener.onRawData(this, unit, ByteUtils.getPrimitiveArray(new ProtocolParser().encodeDataPackets(payload, unit.cipher, false)));
        }
    }

    private DralelixDevice device;
    private DQObject object;
    private DQUnit unit;
    private final Car car = new Car();

    @Before
    public void connect() {
        final Context context = RuntimeEnvironment.getApplication();
        // The host supplies the application context and answers every value request with null.
        device = new DralelixDevice(new ValueProvider() {
            @Override public Context provideApplicationContext() { return context; }
            @Override public Event<?> provideValue(String key, Class<?> type) { return null; }
        });
        // Registering gives the device its router and runs its initialization before any object
        // exists.
        DralelixManager.getInstance().getEventRegistry().register(device, new EventRouter());

        // what discovery and the link would do: the cached configuration makes the object and its unit
        String config = ModuleRegistry.MAIN_INSTANCE.getPreference(DralelixDevice.DRALELIX_SDK_DEVICE_NAME);
        // Dropping the object left by an earlier test makes getOrCreateObject build a fresh one.
        ModuleRegistry.MAIN_INSTANCE.removeObject("0100000000000003");
        object = ModuleRegistry.MAIN_INSTANCE.getOrCreateObject("0100000000000003");
        unit = new DQUnit("0100000000000003");
        car.setListener(CoreLogic.MAIN_INSTANCE);
        unit.hardwareModule = car;
        unit.driverModule = ModuleRegistry.MAIN_INSTANCE.networkModules.get(1);
        assertTrue(ConfigurationV1Parser.parseObjectInfo(object, config));
        object.registerUnit(unit, new ArrayList<DQProperty>(ConfigurationV1Parser.parseProperties(unit, config)));
        // Discovery comes first, then the unit turns connected and reports it, then the object
        // connects; after that the device's state must be CONNECTED.
        DQManager.MAIN_INSTANCE.listener.onNewObjectDiscovered(object);
        unit.connected = true;
        object.onUnitStatusChanged(unit);
        DQManager.MAIN_INSTANCE.listener.onObjectConnected(object);
        assertEquals(ConnectionStatus.ConnectionState.CONNECTED, device.connectionStatus().getState());
    }

    /**
     * A property has separate read and write configurations: subscriptions and samples use the
     * read identifier, commands the write identifier.
     */
    private short readId(String property) {
        return ((ConfigurableProperty) object.getPropertiesByName().get(property)).getReadConfiguration().identifier;
    }

    private short writeId(String property) {
        return ((ConfigurableProperty) object.getPropertiesByName().get(property)).getWriteConfiguration().identifier;
    }

    @Test
    public void aBrokenConfigFileOnTheCardLeavesTheBundledSettings() throws Exception {
        // The config file stops in the middle of a value, so it cannot be parsed.
        File folder = new File(Environment.getExternalStorageDirectory(), "UConnect");
        assertTrue(folder.isDirectory() || folder.mkdirs());
        try (FileWriter out = new FileWriter(new File(folder, "config.json"))) {
            out.write("{\"config_thread_pool_size\": ");
        }
        // the settings are read afresh, as on the first use in a new process
        Field instance = DraleLixSettingsManager.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        // Clearing the cached singleton through reflection makes the next call load the settings
        // again.
        instance.set(null, null);
        // Five is the value from the bundled settings; getting the default 0 back would mean the
        // key had gone missing.
        assertEquals(5, DraleLixSettingsManager.getInt("config_thread_pool_size", 0));
    }

    @Test
    public void eachSampleReachesEachListenerOnceInItsType() throws Exception {
        final BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        // The four listeners differ only in their declared value type, and that type is what the
        // router filters on.
        device.registerListener("AudioVolume", new EventListener<DquidPayload>() {
            @Override public void onEvent(Event<DquidPayload> e) { got.add(e.getPayload().getBytes()); }
        });
        device.registerListener("AudioVolume", new EventListener<DralelixPayload>() {
            @Override public void onEvent(Event<DralelixPayload> e) { got.add(e.getPayload()); }
        });
        device.registerListener("AudioVolume", new EventListener<Boolean>() {
            @Override public void onEvent(Event<Boolean> e) { got.add(e.getValue()); }
        });
        device.registerListener("AudioVolume", new EventListener<Integer>() {
            @Override public void onEvent(Event<Integer> e) { got.add(e.getValue()); }
        });
        // registering subscribed the property: command 1 for its read id
        short id = readId("audioVolume");
        // Bytes 4 to 6 of the subscribe packet are command 1 followed by the read id, high byte
        // first; for an id of 0x0123 that is 01 01 23.
        byte[] subscribe = car.received.poll(5, TimeUnit.SECONDS);
        assertArrayEquals(new byte[] {1, (byte) (id >> 8), (byte) id}, Arrays.copyOfRange(subscribe, 4, 7));

        car.publish(unit, id, (byte) 0, (byte) 5);
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            values.add(got.poll(5, TimeUnit.SECONDS));
        }
        // After four deliveries, 300 ms of silence shows that no listener got the sample twice.
        assertNull(got.poll(300, TimeUnit.MILLISECONDS));
        int payloads = 0;
        // The router's isInstance check accepts a subclass, so the DralelixPayload event reaches
        // both payload listeners; the DquidPayload listener records the raw bytes, which must be
        // the published {0, 5}.
        for (Object v : values) {
            if (v instanceof byte[]) {
                assertArrayEquals(new byte[] {0, 5}, (byte[]) v);
                payloads++;
            } else if (v instanceof DralelixPayload) {
                payloads++;
            }
        }
        assertEquals(2, payloads);
        // The Integer listener gets 5, the big-endian value of 00 05. For the Boolean listener
        // only its arrival is checked, not which value it holds.
        assertTrue(values.contains(5));
        assertTrue(values.contains(Boolean.FALSE) || values.contains(Boolean.TRUE));
    }

    /**
     * Collects the response value on success or the error description on failure, so a test can
     * wait on either outcome with a single poll.
     */
    private static class Outcome implements CallbackResult {
        final BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
        @Override public void sendResult(Event<?> response) { outcome.add(response.getValue()); }
        @Override public void sendError(RequestError error) { outcome.add(error.getDescription()); }
    }

    @Test
    public void anObjectMadeAgainStartsNoThreadOfItsOwn() {
        // Counts the live threads named DQObjectHandlerThread before the object is dropped and
        // rebuilt; the same count afterwards means the rebuilt object started none.
        int threads = objectThreads();
        // dropped and found again, as set up above
        ModuleRegistry.MAIN_INSTANCE.removeObject("0100000000000003");
        ModuleRegistry.MAIN_INSTANCE.getOrCreateObject("0100000000000003");
        assertEquals(threads, objectThreads());
    }

    /** The threads that run the objects' listener calls. */
    private static int objectThreads() {
        int count = 0;
        // Thread.getAllStackTraces lists only live threads, so a thread that has finished is not
        // counted.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("DQObjectHandlerThread")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void commandWithAckGetsTheAckedResult() throws Exception {
        Outcome cb = new Outcome();
        // The servlet is called directly, with an ack required and a 5000 ms wait, so its answer
        // depends on the car's ack.
        new DralelixRadioServlet().onRequestReceived(new Request(new Event<>("AudioVolumeUp", true), device, true, 5000), cb);
        byte[] sent = car.received.poll(5, TimeUnit.SECONDS);
        short id = writeId("audioVolumeUp");
        // data packet with response flag: id, length 1, value 1
        assertEquals(0x53, sent[1]);
        assertArrayEquals(new byte[] {(byte) (id >> 8), (byte) id, 1, 1}, Arrays.copyOfRange(sent, 4, 8));
        assertEquals(Boolean.TRUE, cb.outcome.poll(5, TimeUnit.SECONDS));
        // the ack listener goes right after answering
        for (int i = 0; i < 50 && device.getListeners().get("ACK_audioVolumeUp").size() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, device.getListeners().get("ACK_audioVolumeUp").size());
    }

    @Test
    public void commandWithoutAckTimesOut() throws Exception {
        car.acks = false;
        Outcome cb = new Outcome();
        new DralelixRadioServlet().onRequestReceived(new Request(new Event<>("AudioVolumeDown", true), device, true, 200), cb);
        assertNull(cb.outcome.poll(100, TimeUnit.MILLISECONDS));
        // Nothing may arrive before the timeout. Advancing the paused main looper by 200 ms then
        // runs the pending timeout, which reports the error and removes the ack listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("The request timed out", cb.outcome.poll(1, TimeUnit.SECONDS));
        assertEquals(0, device.getListeners().get("ACK_audioVolumeDown").size());
    }

    @Test
    public void dispatcherRunsTheServletAndAnswersAnyListenerForm() throws Exception {
        final BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
        // Only the DquidCallbackResult pair is overridden; the default methods chain onResponse
        // and onError down to these two.
        PlaybackEventListener listener = new PlaybackEventListener() {
            @Override public void onSuccess(DquidCallbackResult r) { outcome.add(r.getResponse().getValue()); }
            @Override public void onError(DquidCallbackResult r) { outcome.add(r.getError().getDescription()); }
        };
        DralelixManager.getInstance().getCommandDispatcher().send(new Event<>("MediaPlay", false), device, listener);
        // The response value is true even though the command carried false; the packet sent holds
        // the write id, length 1 and value 0.
        assertEquals(Boolean.TRUE, outcome.poll(5, TimeUnit.SECONDS));
        short id = writeId("mediaPlay");
        assertArrayEquals(new byte[] {(byte) (id >> 8), (byte) id, 1, 0}, Arrays.copyOfRange(car.received.poll(5, TimeUnit.SECONDS), 4, 8));

        DralelixManager.getInstance().getCommandDispatcher().send(new Event<>("NoSuchCommand", false), device, listener);
        // An unknown command name comes back through onError with this description.
        assertEquals("\"NoSuchCommand\" command is not supported by this device", outcome.poll(5, TimeUnit.SECONDS));
        // a null listener is allowed
        DralelixManager.getInstance().getCommandDispatcher().send(new Event<>("MediaPause", false), device, null);
        // With no listener the outcome is dropped, but the packet is still sent.
        assertTrue(car.received.poll(5, TimeUnit.SECONDS) != null);
    }
}
