package com.torlelor.uconnectmobile.dquiddevice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import dralelix.sdk.core.events.DralelixPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;

/**
 * Hands a message of the car box to the listeners the app registered on its device under that
 * name (as the device does with what the box sends), then runs the main looper.
 */
public final class CarEvents {

    private CarEvents() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void send(String name, byte... data) {
        List<EventListener> listeners = DraleLixControl.getInstance().getDralelixDevice().getListeners().get(name);
        for (EventListener l : new ArrayList<EventListener>(listeners)) {
            l.onEvent(new Event(name, new DralelixPayload(data)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
