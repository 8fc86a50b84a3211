package dralelix.sdk.core.events;

/**
 * A command event on its way to a device's servlet.
 */
public class Request {

    private final Event<?> event;
    private final BaseDevice device;
    private final boolean ackRequired;
    private final long timeout;

    /**
     * @param timeout how long, in milliseconds, the servlet waits for the device's ack
     */
    public Request(Event<?> event, BaseDevice device, boolean ackRequired, long timeout) {
        this.event = event;
        this.device = device;
        this.ackRequired = ackRequired;
        this.timeout = timeout;
    }

    public Event<?> getEvent() {
        return event;
    }

    public BaseDevice getDevice() {
        return device;
    }

    public boolean isAckRequired() {
        return ackRequired;
    }

    public long getTimeout() {
        return timeout;
    }
}
