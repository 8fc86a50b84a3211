package dralelix.sdk.core.events;

/**
 * Sends a command event to the servlet of the device that serves it. The servlet runs on the
 * device's thread pool, never on the caller's thread; its result or error goes to the listener,
 * which may be null.
 */
public class CommandDispatcher {

    /** How long a servlet waits for the device's ack when a request needs one, in milliseconds. */
    static final long ACK_TIMEOUT_MS = 5000;

    public void send(final Event<?> event, final BaseDevice device, final PlaybackEventListener listener) {
        final CallbackResult callback = new CallbackResult() {
            @Override
            public void sendResult(Event<?> response) {
                if (listener != null) {
                    listener.onResponse(new DralelixCallbackResult(response, null));
                }
            }

            @Override
            public void sendError(RequestError error) {
                if (listener != null) {
                    listener.onError(new DralelixCallbackResult(null, error));
                }
            }
        };
        device.getRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String servletName = device.getServiceForAction(event.getName());
                Servlet servlet = servletName != null ? device.getServlet(servletName) : null;
                if (servlet == null) {
                    callback.sendError(new RequestError(RequestError.ErrorType.DEVICE_COMMAND_UNAVAILABLE,
                            "\"" + event.getName() + "\" command is not supported by this device"));
                } else {
                    servlet.copy().onRequestReceived(new Request(event, device, false, ACK_TIMEOUT_MS), callback);
                }
            }
        });
    }
}
