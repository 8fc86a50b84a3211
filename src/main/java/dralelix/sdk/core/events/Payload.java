package dralelix.sdk.core.events;

/**
 * A payload of raw bytes, as a device sends or receives them.
 */
public class Payload implements EventPayload {

    private final byte[] data;

    public Payload(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
