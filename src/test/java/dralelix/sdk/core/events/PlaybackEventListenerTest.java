/*
 * Checks that every PlaybackEventListener is reached through onResponse and onError, whichever
 * callback pair it overrides: five listeners each override a different pair and record "response"
 * or "error".
 */
package dralelix.sdk.core.events;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PlaybackEventListenerTest {

    @Test
    public void everyCallbackSetReceivesResponseAndError() {
        final List<String> calls = new ArrayList<>();
        // Each listener overrides one pair only, the last two taking DquidCallbackResult, so a
        // record appears only if the call is passed on to that pair.
        PlaybackEventListener[] listeners = {
            new PlaybackEventListener() {
                @Override public void onResponse(DralelixCallbackResult r) { calls.add("response"); }
                @Override public void onError(DralelixCallbackResult r) { calls.add("error"); }
            },
            new PlaybackEventListener() {
                @Override public void onSuccess(DralelixCallbackResult r) { calls.add("response"); }
                @Override public void onFailure(DralelixCallbackResult r) { calls.add("error"); }
            },
            new PlaybackEventListener() {
                @Override public void onResponseReceived(DralelixCallbackResult r) { calls.add("response"); }
                @Override public void onErrorReceived(DralelixCallbackResult r) { calls.add("error"); }
            },
            new PlaybackEventListener() {
                @Override public void onSuccess(DquidCallbackResult r) { calls.add("response"); }
                @Override public void onError(DquidCallbackResult r) { calls.add("error"); }
            },
            new PlaybackEventListener() {
                @Override public void onSuccess(DquidCallbackResult r) { calls.add("response"); }
                @Override public void onFailure(DquidCallbackResult r) { calls.add("error"); }
            },
        };
        for (PlaybackEventListener l : listeners) {
            l.onResponse(new DralelixCallbackResult(new Event<>("X", true), null));
            l.onError(new DralelixCallbackResult(null, new RequestError(RequestError.ErrorType.TIMEOUT, "t")));
        }
        // Five listeners by two calls gives 10; a pair not reached shortens the list, and a double
        // call lengthens it.
        assertEquals(10, calls.size());
        // Even slots must hold "response" and odd ones "error", so each listener answers in call
        // order; slots 4 and 5 are the third listener's.
        for (int i = 0; i < 10; i += 2) {
            assertEquals("response", calls.get(i));
            assertEquals("error", calls.get(i + 1));
        }
    }
}
