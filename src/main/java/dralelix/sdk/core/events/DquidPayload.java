package dralelix.sdk.core.events;

/**
 * The raw bytes of a device property. getData, getBytes and getValue all return the same array.
 */
public class DquidPayload extends Payload {

    public DquidPayload(byte[] data) {
        super(data);
    }

    public byte[] getBytes() {
        return getData();
    }

    public byte[] getValue() {
        return getData();
    }
}
