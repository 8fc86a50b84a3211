package dralelix.sdk.core.events;

/**
 * Receives the events of a device whose value fits T (see {@link EventRouter}).
 */
public interface EventListener<T> {

    void onEvent(Event<T> event);
}
