/*
 * Checks with Robolectric's Bluetooth shadows that registering a DralelixDevice with the event
 * registry finds the box among the bonded devices and starts connecting to it. Connection states
 * arrive through the listener on other threads and are collected in a blocking queue. The test
 * skips UNAVAILABLE states, expects CONNECTING next, records the connected MAC address, and then
 * waits for the connected object to be stored.
 */
package com.torlelor.dquidmiddleware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import dralelix.sdk.core.events.ConnectionStatus;
import dralelix.sdk.core.events.DralelixManager;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.EventRouter;
import dralelix.sdk.core.events.ValueProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomDiscovererTest {

    @Test
    public void registeringTheDeviceFindsThePairedBoxAndConnectsToIt() throws Exception {
        BluetoothDevice box = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // Two devices are bonded, so the result shows the box is picked and the headset skipped; a
        // HashSet gives no set order.
        shadowOf(box).setName("Uconnect ");
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(headset).setName("Headset");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(headset, box)));

        final Context context = RuntimeEnvironment.getApplication();
        // The provider supplies only the application context; every value lookup returns null.
        DralelixDevice device = new DralelixDevice(new ValueProvider() {
            @Override public Context provideApplicationContext() { return context; }
            @Override public Event<?> provideValue(String key, Class<?> type) { return null; }
        });
        final BlockingQueue<ConnectionStatus.ConnectionState> states = new LinkedBlockingQueue<>();
        // The listener is attached before registration, so states sent as soon as discovery starts
        // are not missed.
        device.registerListener("EVENT_CONNECTION", new EventListener<ConnectionStatus>() {
            @Override public void onEvent(Event<ConnectionStatus> e) { states.add(e.getPayload().getState()); }
        });
        DralelixManager.getInstance().getEventRegistry().register(device, new EventRouter());
        // the object request waits 10 ms on the SDK's thread, on the shared clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        // the box's object (named in the shipped configuration) is discovered and connected to
        ConnectionStatus.ConnectionState state;
        // Skips any number of UNAVAILABLE states; a 5 s poll timeout returns null, which ends the
        // loop and fails the CONNECTING check.
        do {
            state = states.poll(5, TimeUnit.SECONDS);
        } while (state == ConnectionStatus.ConnectionState.UNAVAILABLE);
        assertEquals(ConnectionStatus.ConnectionState.CONNECTING, state);
        assertEquals("00:11:22:33:44:55", DralelixDevice.currentlyConnectedMacAddress);
        // CONNECTING is dispatched on the callback threads before the object is kept
        for (int i = 0; i < 100 && device.getConnectedObject() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("DelphiRBT", device.getConnectedObject().getName());
    }
}
