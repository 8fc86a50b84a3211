package dralelix.sdk.core.events;

/**
 * The kinds of {@link BaseEvent}. No code of the program names one.
 */
public enum EventType {
}
