/*
 * Pairs an error type with a free-text description; toString joins them as "type: description",
 * which ConnectionStatus embeds in its own string.
 */
package dralelix.sdk.core.events;

/**
 * Why a device could not connect.
 */
public class ConnectionError {

    public enum ErrorType {
        CONNECTION_FAILED
    }

    private final ErrorType type;
    private final String description;

    public ConnectionError(ErrorType type, String description) {
        this.type = type;
        this.description = description;
    }

    @Override
    public String toString() {
        return type + ": " + description;
    }
}
