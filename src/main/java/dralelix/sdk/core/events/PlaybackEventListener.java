package dralelix.sdk.core.events;

/**
 * Receives the outcome of a command. The dispatcher calls onResponse or onError; each default
 * hands on to the next name, so an implementation may override any one pair:
 * onResponse/onError, onSuccess/onFailure, onResponseReceived/onErrorReceived (all with
 * DralelixCallbackResult) or onSuccess/onError or onSuccess/onFailure with DquidCallbackResult.
 */
public interface PlaybackEventListener {

    default void onResponse(DralelixCallbackResult result) {
        onSuccess(result);
    }

    default void onSuccess(DralelixCallbackResult result) {
        onResponseReceived(result);
    }

    default void onResponseReceived(DralelixCallbackResult result) {
        onSuccess((DquidCallbackResult) result);
    }

    default void onSuccess(DquidCallbackResult result) {
    }

    default void onError(DralelixCallbackResult result) {
        onFailure(result);
    }

    default void onFailure(DralelixCallbackResult result) {
        onErrorReceived(result);
    }

    default void onErrorReceived(DralelixCallbackResult result) {
        onError((DquidCallbackResult) result);
    }

    default void onError(DquidCallbackResult result) {
        onFailure(result);
    }

    default void onFailure(DquidCallbackResult result) {
    }
}
