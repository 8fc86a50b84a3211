package dralelix.sdk.core.events;

import android.content.Context;

/**
 * What a device asks of the program that hosts it: a context and values the host knows.
 */
public interface DeviceHost {

    Context provideApplicationContext();

    /** The host's value for key as an event, or null when the host has none. */
    <T> Event<T> getValue(String key, Class<T> type);
}
