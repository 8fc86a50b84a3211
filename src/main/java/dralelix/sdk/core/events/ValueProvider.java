package dralelix.sdk.core.events;

/**
 * A device host that answers value requests through provideValue.
 */
public interface ValueProvider extends DeviceHost {

    Event<?> provideValue(String key, Class<?> type);

    @Override
    @SuppressWarnings("unchecked")
    default <T> Event<T> getValue(String key, Class<T> type) {
        return (Event<T>) provideValue(key, type);
    }
}
