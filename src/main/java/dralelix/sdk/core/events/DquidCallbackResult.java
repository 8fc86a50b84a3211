package dralelix.sdk.core.events;

import java.util.AbstractMap;
import java.util.Map;

/**
 * The outcome of a command: the response event, or the error that stopped it.
 */
public class DquidCallbackResult {

    private final Event<?> response;
    private final RequestError error;

    public DquidCallbackResult(Event<?> response, RequestError error) {
        this.response = response;
        this.error = error;
    }

    public Event<?> getResponse() {
        return response;
    }

    public RequestError getError() {
        return error;
    }

    /** The response as a name/value pair, or null when there is no response. */
    public Map.Entry<String, Object> getEntry() {
        return response == null ? null : new AbstractMap.SimpleImmutableEntry<String, Object>(response.getName(), response.getValue());
    }
}
