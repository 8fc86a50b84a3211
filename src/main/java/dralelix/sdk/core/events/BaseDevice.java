package dralelix.sdk.core.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A device that the app talks to through events. Listeners register per event name; commands
 * reach the device's servlets through the {@link CommandDispatcher}, which runs them on the
 * device's own thread pool.
 */
public abstract class BaseDevice {

    protected final ConnectionStatus status = new ConnectionStatus();

    protected final DeviceHost host;

    /** Listeners per event name. A name keeps its (possibly empty) list once registered or removed. */
    @SuppressWarnings("rawtypes")
    protected final Map<String, List<EventListener>> listeners = new HashMap<>();

    private final String name;

    private final Map<String, Servlet> servlets = new HashMap<>();
    private final Map<String, Map<String, String>> servletParams = new HashMap<>();

    private final ExecutorService requestExecutor;

    volatile EventRouter router = new EventRouter();

    public BaseDevice(String name, DeviceHost host, int poolSize) {
        this.name = name;
        this.host = host;
        this.requestExecutor = Executors.newFixedThreadPool(Math.max(1, poolSize));
    }

    public BaseDevice(DeviceHost host, int poolSize) {
        this(null, host, poolSize);
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract ConnectionStatus connectionStatus();

    /** Called once by the event registry when the device is registered. */
    public abstract void initialize();

    public abstract String getIdentifier();

    @SuppressWarnings("rawtypes")
    public void registerListener(String event, EventListener listener) {
        add(event, listener);
    }

    @SuppressWarnings("rawtypes")
    public void registerListener(String[] events, EventListener listener) {
        for (String event : events) {
            add(event, listener);
        }
    }

    @SuppressWarnings("rawtypes")
    public void removeListener(String event, EventListener listener) {
        remove(event, listener);
    }

    @SuppressWarnings("rawtypes")
    public void removeListener(String[] events, EventListener listener) {
        for (String event : events) {
            remove(event, listener);
        }
    }

    @SuppressWarnings("rawtypes")
    private void add(String event, EventListener listener) {
        synchronized (listeners) {
            List<EventListener> list = listeners.computeIfAbsent(event, k -> new ArrayList<>());
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    @SuppressWarnings("rawtypes")
    private void remove(String event, EventListener listener) {
        synchronized (listeners) {
            listeners.computeIfAbsent(event, k -> new ArrayList<>()).remove(listener);
        }
    }

    @SuppressWarnings("rawtypes")
    public Map<String, List<EventListener>> getListeners() {
        return listeners;
    }

    /** Delivers the event to the listeners of name whose declared type fits its value. */
    @SuppressWarnings("rawtypes")
    protected void dispatchEvent(String name, Event<?> event) {
        List<EventListener> targets;
        synchronized (listeners) {
            List<EventListener> list = listeners.get(name);
            if (list == null || list.isEmpty()) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        router.route(targets, event);
    }

    /**
     * Offers a servlet under a name. Its params map each command (event name) it serves to the
     * device's name for it.
     */
    public void registerServlet(String servletName, Servlet servlet, HashMap<String, String> params) {
        synchronized (servlets) {
            servlets.put(servletName, servlet);
            servletParams.put(servletName, new HashMap<>(params));
        }
    }

    /** The name of the servlet that serves the command, or null. */
    public String getServiceForAction(String action) {
        synchronized (servlets) {
            for (Map.Entry<String, Map<String, String>> e : servletParams.entrySet()) {
                if (e.getValue().containsKey(action)) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    /** The device's name for the command, or null. */
    public String getActionForKey(String key) {
        synchronized (servlets) {
            for (Map<String, String> params : servletParams.values()) {
                if (params.containsKey(key)) {
                    return params.get(key);
                }
            }
        }
        return null;
    }

    Servlet getServlet(String servletName) {
        synchronized (servlets) {
            return servlets.get(servletName);
        }
    }

    ExecutorService getRequestExecutor() {
        return requestExecutor;
    }
}
