package dralelix.sdk.core.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the registered devices. Registering a device sets the router its events go through and
 * initializes the device.
 */
public class EventRegistry {

    private final List<BaseDevice> devices = new ArrayList<>();

    public void register(BaseDevice device, EventRouter router) {
        synchronized (devices) {
            if (devices.contains(device)) {
                return;
            }
            devices.add(device);
        }
        device.router = router;
        device.initialize();
    }
}
