package com.torlelor.uconnectmobile.dquiddevice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import dralelix.sdk.core.events.ConnectionStatus;
import dralelix.sdk.core.events.DralelixPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.EventRouter;

/**
 * Hands a message of the car box to the listeners the app registered on its device under that
 * name, routed as the device routes what the box sends, then runs the main looper.
 */
public final class CarEvents {

    private CarEvents() {
    }

    public static void send(String name, byte... data) {
        route(name, new DralelixPayload(data));
    }

    /** A connection event in the given state (the device's own status stays as it is). */
    public static void connection(ConnectionStatus.ConnectionState state) {
        ConnectionStatus status = new ConnectionStatus();
        status.setState(state);
        route("EVENT_CONNECTION", status);
    }

    @SuppressWarnings("rawtypes")
    private static <T> void route(String name, T value) {
        List<EventListener> listeners = DraleLixControl.getInstance().getDralelixDevice().getListeners().get(name);
        new EventRouter().route(new ArrayList<EventListener>(listeners), new Event<T>(name, value));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
