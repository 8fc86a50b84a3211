package dralelix.sdk.core.events;

/**
 * Where a servlet reports the outcome of a request: once, as a result or as an error.
 */
public interface CallbackResult {

    void sendResult(Event<?> response);

    void sendError(RequestError error);
}
