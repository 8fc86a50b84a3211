/*
 * Pairs an error kind with a text, but only the description has a getter; toString joins the two,
 * so a TIMEOUT error with text x prints as "TIMEOUT: x".
 */
package dralelix.sdk.core.events;

/**
 * Why a command sent to a device failed.
 */
public class RequestError {

    public enum ErrorType {
        DEVICE_NOT_CONNECTED, INVALID_DATA_TYPE, UNKNOWN, EXCEPTION_RAISED, TIMEOUT, DEVICE_COMMAND_UNAVAILABLE
    }

    private final ErrorType type;
    private final String description;

    public RequestError(ErrorType type, String description) {
        this.type = type;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return type + ": " + description;
    }
}
