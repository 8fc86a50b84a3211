package dralelix.sdk.core.events;

/**
 * The outcome of a command, as the command dispatcher hands it to a {@link PlaybackEventListener}.
 */
public class DralelixCallbackResult extends DquidCallbackResult {

    public DralelixCallbackResult(Event<?> response, RequestError error) {
        super(response, error);
    }
}
