package dralelix.sdk.core.events;

/**
 * A named value sent by a device to its listeners, or by the app to a device as a command.
 * getName, getKey and getCode return the name; getValue, getPayload and getData the value.
 */
public class Event<T> {

    private final String name;
    private T value;
    private final BaseDevice source;

    public Event(String name, T value) {
        this(name, value, null);
    }

    public Event(T value, BaseDevice source) {
        this(null, value, source);
    }

    public Event(String name, T value, BaseDevice source) {
        this.name = name;
        this.value = value;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return name;
    }

    public String getCode() {
        return name;
    }

    public T getValue() {
        return value;
    }

    public T getPayload() {
        return value;
    }

    public T getData() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Event[" + name + "=" + value + (source != null ? " from " + source.getIdentifier() : "") + "]";
    }
}
