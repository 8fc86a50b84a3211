package dralelix.sdk.core.events;

/**
 * Carries out the commands a device offers. The dispatcher runs each request on a fresh copy.
 */
public interface Servlet {

    Servlet copy();

    void onRequestReceived(Request request, CallbackResult callback);
}
