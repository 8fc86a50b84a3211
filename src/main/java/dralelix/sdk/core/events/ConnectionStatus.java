package dralelix.sdk.core.events;

/**
 * The connection state of a device and the error of the last failed attempt.
 */
public class ConnectionStatus {

    public enum ConnectionState {
        UNAVAILABLE, AVAILABLE, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED, CONNECTION_ERROR
    }

    private volatile ConnectionState state = ConnectionState.UNAVAILABLE;
    private volatile ConnectionError error;

    public ConnectionState getState() {
        return state;
    }

    public void setState(ConnectionState state) {
        this.state = state;
    }

    public void setError(ConnectionError error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return state + (error != null ? " (" + error + ")" : "");
    }
}
