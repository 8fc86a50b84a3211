package dralelix.sdk.core.events;

/**
 * Marker of the values that travel in an {@link Event} as a payload.
 */
public interface EventPayload {
}
