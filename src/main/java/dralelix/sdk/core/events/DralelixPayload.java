package dralelix.sdk.core.events;

/**
 * The payload that device data and commands carry. Being a DquidPayload, it also reaches listeners
 * and methods declared for DquidPayload.
 */
public class DralelixPayload extends DquidPayload {

    public DralelixPayload(byte[] data) {
        super(data);
    }
}
