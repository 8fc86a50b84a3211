package dralelix.sdk.core.events;

/**
 * An event of a given type, with the error and the event it reports, if any.
 */
public class BaseEvent<T> {

    private final EventType type;
    private final RequestError error;
    private final Event<T> event;

    public BaseEvent(EventType type) {
        this(type, null, null);
    }

    public BaseEvent(EventType type, RequestError error) {
        this(type, error, null);
    }

    public BaseEvent(EventType type, RequestError error, Event<T> event) {
        this.type = type;
        this.error = error;
        this.event = event;
    }
}
