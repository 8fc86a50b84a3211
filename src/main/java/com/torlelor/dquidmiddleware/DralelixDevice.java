/*
 * Connects the app to a radio object found by the Dralelix SDK over classic Bluetooth and turns
 * its signals into BaseDevice events. initialize loads a map from app property keys to SDK signal
 * names, registers a servlet with that map, writes a JSON config into the SDK preferences and
 * starts discovery with one custom discoverer. managerListener takes a matching discovered object,
 * connects to it under a 10-second timeout and, once connected, subscribes the signals of
 * properties that have listeners. objectListener turns received data and acknowledgements into
 * events and records per-name subscription state in subscriptionStates. After connecting, the
 * radio's API version is compared with the config timestamp, and a mismatch loads a config
 * matching the radio.
 */
package com.torlelor.dquidmiddleware;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.util.SparseArray;

import dralelix.sdk.core.events.BaseDevice;
import dralelix.sdk.core.events.ConnectionError;
import dralelix.sdk.core.events.DeviceHost;
import dralelix.sdk.core.events.DquidPayload;
import dralelix.sdk.core.events.DralelixPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.ConnectionStatus;

import com.torlelor.dquidmiddleware.servlets.DralelixRadioServlet;
import com.torlelor.uconnectmobile.R;
import com.torlelor.dquidmiddleware.utils.DLog;
import com.torlelor.dquidmiddleware.utils.DraleLixSettingsManager;
import com.dralelix.sdk.core.DQConnectivityType;
import com.dralelix.sdk.core.DQData;
import com.dralelix.sdk.core.DQError;
import com.dralelix.sdk.core.DQManager;
import com.dralelix.sdk.core.DQManagerListener;
import com.dralelix.sdk.core.DQObject;
import com.dralelix.sdk.core.DQObjectListener;
import com.dralelix.sdk.core.DQProperty;
import com.dralelix.sdk.core.DQRequestType;
import com.dralelix.sdk.utils.DQLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DralelixDevice extends BaseDevice {

    /**
     * Fixed value returned by getIdentifier.
     */
    public static final String DRALELIX_DEVICE_IDENTIFIER = "DRALELIX_DEVICE_IDENTIFIER";

    /**
     * Lookup table for bytesToHex: a nibble 0–15 indexes its uppercase hex digit.
     */
    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String DRALELIX_BT_DEVICE_NAME = "Radio BT";

    /**
     * Key of the host value read by connect; when the host has no such value, Bluetooth is taken
     * as connected.
     */
    public static final String IS_BT_CONNECTED_KEY = "IS_BT_CONNECTED_KEY";

    /**
     * Preference key under which the loaded JSON config text is stored in the
     * "<package>-DraleLixSdk" preferences file.
     */
    public static final String DRALELIX_SDK_DEVICE_NAME = "DQObject-0100000000000003";

    /**
     * Object currently being connected or connected; set in onNewObjectDiscovered and set back to
     * null on disconnect, connection failure or disconnection, so null means no link.
     */
    private DQObject connectedObject = null;

    /**
     * App-side property key to SDK signal name, filled from raw properties resources;
     * findKeyByValue does the reverse lookup by a linear scan.
     */
    private HashMap<String, String> availableCommands = new HashMap<>();

    /**
     * Holds both signal names and app keys; true once any ACK, success or error, arrives for that
     * name, false after unsubscribeProperty. A missing or false entry lets shouldSubscribe send a
     * new subscribe. Cleared on connect, connection failure and disconnection.
     */
    private HashMap<String, Boolean> subscriptionStates = new HashMap<>();

    /**
     * Replaced by each config that parses in loadJsonConfig; getPayload reads its objectProperties
     * array.
     */
    private JSONObject configJson = new JSONObject();
    /**
     * Text of the "timestamp" field of the last config that parsed, compared with the radio's
     * radioAPIVersion in checkJsonTimestamp.
     */
    public String jsonTimeStamp;

    /**
     * When true, initialize sets the SDK log level to Integer.MAX_VALUE instead of DEBUG or
     * VERBOSE.
     */
    public static boolean PROD_MODE = true;

    public static volatile String currentlyConnectedMacAddress;

    /**
     * Every dispatched event becomes one task on this pool, so with many threads two events can
     * reach listeners in a different order than they were dispatched.
     */
    private ExecutorService callbackExecutor = Executors.newFixedThreadPool(100);

    /**
     * Bound to the looper of the thread that builds the device; it only schedules
     * connectionTimeoutTask.
     */
    private Handler handler = new Handler();

    /**
     * Posted 10 s after a connect attempt and removed by connection established, object connected,
     * connection failure, disconnection or any SDK error. If it still runs, the attempt is
     * reported as CONNECTION_ERROR with a custom timeout error.
     */
    private Runnable connectionTimeoutTask = new Runnable() {
        @Override
        public void run() {
            ConnectionError e = new ConnectionError(ConnectionError.ErrorType.CONNECTION_FAILED, "CUSTOM TIMEOUT ERROR");
            // Leaving CONNECTING here is what lets a later connect() start discovery again, since
            // connect() does nothing while the state is CONNECTING.
            status.setState(ConnectionStatus.ConnectionState.CONNECTION_ERROR);
            status.setError(e);
            dispatchEvent("EVENT_CONNECTION", new Event<>(status, DralelixDevice.this));
        }
    };

    public DralelixDevice(String deviceName, DeviceHost deviceHost) {
        // Pool size passed to the base class comes from the setting config_thread_pool_size, 5
        // when unset.
        super(deviceName, deviceHost, DraleLixSettingsManager.getInt("config_thread_pool_size", 5));
    }

    public DralelixDevice(DeviceHost deviceHost) {
        super(deviceHost, DraleLixSettingsManager.getInt("config_thread_pool_size", 5));
    }

    /**
     * Writes two uppercase hex digits per byte, high nibble first. Example: {0x0A, (byte)0xFF}:
     * 0x0A gives v=10, v>>>4=0 → '0', v&0x0F=10 → 'A'; 0xFF gives v=255 → 'F','F'; result "0AFF".
     * An empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking turns a negative byte such as -1 into 255, so the shift below never produces
            // a negative table index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    @Override
    public void connect() {
        Event<Boolean> isBTConnectedEvent = host.getValue(IS_BT_CONNECTED_KEY, Boolean.class);
        // A missing host value counts as Bluetooth connected, so connect proceeds by default.
        boolean isBtConnected = isBTConnectedEvent != null ? isBTConnectedEvent.getValue() : true;
        // Nothing happens while an attempt is in progress or when the host reports Bluetooth as
        // off.
        if (status.getState() != ConnectionStatus.ConnectionState.CONNECTING && isBtConnected) {
            // A held object that is no longer connected is disconnected and dropped; a
            // still-connected one is kept, and onNewObjectDiscovered will then not replace it.
            if (connectedObject != null) {
                if (!connectedObject.isConnected()) {
                    connectedObject.disconnect();
                    connectedObject = null;
                }
            }
            // Clearing the SDK object cache and rewriting the default config (null timestamp)
            // means rediscovery starts from the base config even if checkJsonTimestamp had
            // switched to a versioned one.
            DQManager.MAIN_INSTANCE.clearObjectsCache();
            removeStringPreference(DRALELIX_SDK_DEVICE_NAME, host.provideApplicationContext());
            putStringPreference(DRALELIX_SDK_DEVICE_NAME, loadJsonConfig(null), host.provideApplicationContext());
            // Stopping first restarts a discovery that may still be running.
            DQManager.MAIN_INSTANCE.stopDiscovering();
            DQManager.MAIN_INSTANCE.startDiscovering();
            DLog.d("DQUIDDEVICE", "START DISCOVERING");
        }
    }

    @Override
    public ConnectionStatus connectionStatus() {
        // Detects a lost link lazily: if the state still says CONNECTED but the object is gone or
        // not connected, it becomes DISCONNECTED and one event is sent; later calls find the state
        // changed and send nothing.
        if ((connectedObject == null || !connectedObject.isConnected())) {
            if (status.getState() == ConnectionStatus.ConnectionState.CONNECTED) {
                status.setState(ConnectionStatus.ConnectionState.DISCONNECTED);
                status.setError(null);
                dispatchEvent("EVENT_CONNECTION", new Event<ConnectionStatus>(status, this));
            }
        }
        return status;
    }

    @Override
    public void disconnect() {
        DLog.d("DQUIDDEVICE", "START DISCONNECTION");
        // Only a connected object is disconnected; DISCONNECTING is announced first, and
        // DISCONNECTED comes later from onObjectDisconnected. A held object that is not connected
        // is left for connect() to clear.
        if (connectedObject != null) {
            if (connectedObject.isConnected()) {
                DLog.d("DQUIDDEVICE", "START REAL DISCONNECTION");
                status.setState(ConnectionStatus.ConnectionState.DISCONNECTING);
                status.setError(null);
                dispatchEvent("EVENT_CONNECTION", new Event<ConnectionStatus>(status, this));
                connectedObject.disconnect();
                connectedObject = null;
            }
        }
    }

    public DQObject getConnectedObject() {
        return connectedObject;
    }

    /**
     * Returns payloadLen of the named property from the config's objectProperties, preferring
     * propertyWriteConf over propertyReadConf. Example:
     * {"propertyName":"vol","propertyWriteConf":{"payloadLen":"2"}} gives 2. Gives -1 when the
     * config is missing, no entry matches, or any key is absent or not a number.
     */
    public int getPayload(String prop) {
        int ret = -1;
        if (configJson != null) {
            try {
                JSONArray array = configJson.getJSONArray("objectProperties");
                JSONObject dralelixCommand = null;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj.getString("propertyName").equals(prop)) {
                        dralelixCommand = obj;
                        break;
                    }
                }
                if (dralelixCommand != null) {
                    JSONObject command = null;
                    if (dralelixCommand.has("propertyWriteConf")) {
                        command = dralelixCommand.getJSONObject("propertyWriteConf");
                    } else if (dralelixCommand.has("propertyReadConf")) {
                        command = dralelixCommand.getJSONObject("propertyReadConf");
                    } else {
                        // Thrown only to land in the catch below, which leaves the result at -1.
                        throw new JSONException("objectProperty must have propertyWriteConf or propertyReadConf");
                    }
                    ret = Integer.parseInt(command.getString("payloadLen"));
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    @Override
    public void initialize() {
        // The device starts UNAVAILABLE and stays so until discovery finds a matching object.
        status.setState(ConnectionStatus.ConnectionState.UNAVAILABLE);
        status.setError(null);
        dispatchEvent("EVENT_CONNECTION", new Event<ConnectionStatus>(status, this));

        HashMap<String, String> servletParams = new HashMap<>();
        Properties p = new Properties();

        // Properties resource of key=signal lines; each entry goes both into availableCommands and
        // into the servlet parameters.
        InputStream rawResource = host.provideApplicationContext().getResources().openRawResource(R.raw.dq_available_commands);
        try {
            p.load(rawResource);
            for (String k : p.stringPropertyNames()) {
                availableCommands.put(k, p.getProperty(k));
                servletParams.put(k, p.getProperty(k));
            }
        } catch (IOException e) {
            DLog.printStackTrace(e);
        } finally {
            try {
                rawResource.close();
            } catch (IOException e) {
                DLog.printStackTrace(e);
            }
        }

        // The servlet receives the same key-to-signal mapping that was just loaded.
        registerServlet("DQRadioServlet", new DralelixRadioServlet(), servletParams);

        // Only classic Bluetooth 2.1 discovery is enabled; BLE and MQTT are switched off.
        DQConnectivityType.Bluetooth_2_1.isEnabled = true;
        DQConnectivityType.Bluetooth_LE.isEnabled = false;
        DQConnectivityType.Mqtt.isEnabled = false;

        // The listener is set before discovery starts so that discovered objects reach
        // managerListener.
        DQManager.MAIN_INSTANCE.setListener(managerListener);
        DQManager.MAIN_INSTANCE.clearObjectsCache();

        // The default config text is stored in preferences before the discoverer module loads and
        // discovery starts.
        this.putStringPreference(DRALELIX_SDK_DEVICE_NAME, loadJsonConfig(null), host.provideApplicationContext());
        DQManager.MAIN_INSTANCE.loadModule(CustomDiscoverer.class);
        // Key 0 holds the custom discoverer class; enableOnlyDiscoverers below restricts discovery
        // to it.
        SparseArray discoverers = new SparseArray<>();
        discoverers.put(0, com.torlelor.dquidmiddleware.CustomDiscoverer.class);
        int logLevel = DraleLixSettingsManager.getInt("dralelix_logs_level", 0);
        // Outside prod mode, level 2 gives VERBOSE and every other value DEBUG; in prod mode the
        // level is set to Integer.MAX_VALUE, above every android.util.Log priority.
        if (!PROD_MODE) {
            if (logLevel == 2) {
                DQLog.setLogLevel(Log.VERBOSE);
            } else if (logLevel == 1) {
                DQLog.setLogLevel(Log.DEBUG);
            } else {
                DQLog.setLogLevel(Log.DEBUG);
            }
        } else {
            DQLog.setLogLevel(Integer.MAX_VALUE);
        }
        DQManager.MAIN_INSTANCE.enableOnlyDiscoverers(discoverers);
        DQManager.MAIN_INSTANCE.startDiscovering();
    }

    @Override
    public void registerListener(String property, EventListener listener) {
        // If already connected, the signal is subscribed at once; otherwise onObjectConnected
        // subscribes properties that have listeners.
        super.registerListener(property, listener);
        subscribeProperty(property);
    }

    @Override
    public void removeListener(String property, EventListener listener) {
        // unsubscribeProperty sends the unsubscribe only when no listener is left for the
        // property.
        super.removeListener(property, listener);
        unsubscribeProperty(property);
    }

    /**
     * Merges another properties resource into availableCommands, overwriting equal keys; unlike
     * initialize, the servlet parameters are not updated.
     */
    public void setAvailableCommands(int resId) {
        Properties p = new Properties();
        InputStream rawResource = host.provideApplicationContext().getResources().openRawResource(resId);
        try {
            p.load(rawResource);
            for (String k : p.stringPropertyNames()) {
                availableCommands.put(k, p.getProperty(k));
            }
        } catch (IOException e) {
            DLog.printStackTrace(e);
        } finally {
            try {
                rawResource.close();
            } catch (IOException e) {
                DLog.printStackTrace(e);
            }
        }
    }

    /**
     * Lookup order: UConnect/rbt<timeStamp>.json on external storage if it lies inside UConnect
     * and exists, then UConnect/rbt.json, then raw resource config_json_<timeStamp>, then
     * config_json_new. Example: "T2" tries rbtT2.json first; null tries rbt.json twice and
     * resource "config_json_null". Any exception returns "Error, no JSON file." and keeps the
     * previous configJson and jsonTimeStamp.
     */
    private String loadJsonConfig(String timeStamp) {
        String config;
        InputStream in = null;
        try {
            String jsonFileName = Environment.getExternalStorageDirectory() + File.separator + "UConnect" + File.separator + "rbt" + (timeStamp != null ? timeStamp : "") + ".json";
            File jsonFile = new File(jsonFileName);
            File configFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "UConnect");

            // A timestamp containing path segments such as "../x" can resolve outside UConnect;
            // isInsideFolder then fails the test and the plain rbt.json is tried instead.
            if (isInsideFolder(jsonFile, configFolder) && jsonFile.exists()) {
                in = new FileInputStream(jsonFile);
            } else {
                jsonFileName = Environment.getExternalStorageDirectory() + File.separator + "UConnect" + File.separator + "rbt.json";
                jsonFile = new File(jsonFileName);
                if (jsonFile.exists()) {
                    in = new FileInputStream(jsonFile);
                } else {
                    // getIdentifier returns 0 when no raw resource has that name, which selects
                    // the default config below.
                    int configJSONFileId = host.provideApplicationContext().getResources().getIdentifier("config_json_" + timeStamp, "raw", host.provideApplicationContext().getPackageName());
                    if (configJSONFileId > 0)
                        in = host.provideApplicationContext().getResources().openRawResource(configJSONFileId);
                    else
                        in = host.provideApplicationContext().getResources().openRawResource(R.raw.config_json_new);
                }
            }

            // The buffer is sized from available() and filled by one read, then decoded with the
            // platform default charset.
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            config = new String(buffer);

            // If the text parses but lacks "timestamp", configJson is already replaced while
            // jsonTimeStamp keeps its old value and the error text is returned.
            configJson = new JSONObject(config);
            jsonTimeStamp = configJson.get("timestamp").toString();
        } catch (Exception e) {
            config = "Error, no JSON file.";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    DLog.printStackTrace(e);
                }
            }
        }
        return config;
    }

    /**
     * Canonical paths resolve ".." and symbolic links; the trailing separator keeps
     * "/x/UConnectOther/a" from counting as inside "/x/UConnect". Throws IOException, which
     * loadJsonConfig catches.
     */
    private static boolean isInsideFolder(File file, File folder) throws IOException {
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    private void subscribeProperty(String propertyName) {
        // With force_subscribe_all_signals set, individual subscribes are skipped because
        // onObjectConnected subscribes every readable signal.
        if (shouldSubscribe(propertyName) && !DraleLixSettingsManager.getBoolean("force_subscribe_all_signals", false)) {
            DLog.d("DQUIDDEVICE", "SUBSCRIBING: " + availableCommands.get(propertyName));
            // The second argument comes from the force_ack_subscription setting.
            boolean result = connectedObject.subscribe(availableCommands.get(propertyName), DraleLixSettingsManager.getBoolean("force_ack_subscription", false));
            if (result) {
                DLog.d("DQUIDDEVICE", "SUBSCRIBING OK");
            } else {
                DLog.d("DQUIDDEVICE", "SUBSCRIBING ERROR");
            }
        }
    }

    /**
     * True only when an object is connected, the key is mapped in availableCommands and the key is
     * not already marked subscribed.
     */
    private boolean shouldSubscribe(String propertyName) {
        return (connectedObject != null && connectedObject != null &&
                connectedObject.isConnected() && availableCommands.containsKey(propertyName) && (!subscriptionStates.containsKey(propertyName) || !subscriptionStates.get(propertyName)));
    }

    /**
     * Set on the object in onNewObjectDiscovered; receives its data and acknowledgements.
     */
    private DQObjectListener objectListener = new DQObjectListener() {

        @Override
        public void onCommandRequestACKed(DQRequestType requestType, Collection<? extends DQProperty> collection) {
            DLog.d("DQUIDDEVICE", "onCommandRequestACKed " + collection);
            Iterator<? extends DQProperty> iterator = collection.iterator();
            while (iterator.hasNext()) {
                DQProperty property = iterator.next();
                dispatchEvent("ACK_" + property.getName(), new Event<Boolean>(property.getName(), true, DralelixDevice.this));
                String key = findKeyByValue(property.getName());
                subscriptionStates.put(property.getName(), true);
                if (key!=null) {
                    subscriptionStates.put(key, true);
                    dispatchEvent("ACK_" + key, new Event<Boolean>(key, true, DralelixDevice.this));
                }
            }
        }

        @Override
        public void onCommandRequestACKError(DQRequestType requestType, Collection<? extends DQProperty> collection, DQError dqError) {
            Iterator<? extends DQProperty> iterator = collection.iterator();
            while (iterator.hasNext()) {
                DQProperty property = iterator.next();
                DLog.d("DQUIDDEVICE", "onWriteRequestACKed error " + dqError.code + " - " + dqError.getMessage() + " " + dqError.description + " - " + property.getName() + " NOTIFY: " + "ACK_" + property.getName());
                dispatchEvent("ACK_" + property.getName(), new Event<Boolean>(property.getName(), false, DralelixDevice.this));
                String key = findKeyByValue(property.getName());
                subscriptionStates.put(property.getName(), true);
                if (key!=null) {
                    subscriptionStates.put(key, true);
                    dispatchEvent("ACK_" + key, new Event<Boolean>(key, false, DralelixDevice.this));
                }
            }
        }

        @Override
        public void onConnectionEstablished() {
            handler.removeCallbacks(connectionTimeoutTask);
            DLog.d("DQUIDDEVICE", "onConnectionEstablished()");
            subscribeApiVersion(); //Current config json timestamp
        }

        @Override
        public void onDisconnection() {

        }

        @Override
        public void onPropertiesUpdated() {

        }

        @Override
        public void onErrorOccurred(DQError dqError) {

        }

        @Override
        public void onConnectionFailed(DQError dqError) {
            DLog.d("DQUIDDEVICE", "onConnectionFailed()" + dqError.description);
        }

        @Override
        public void onDataReceived(Map<DQProperty, List<DQData>> map) {
            for (Map.Entry<DQProperty, List<DQData>> d : map.entrySet()) {
                if (d.getKey().getName().equals("radioAPIVersion")) {
                    checkJsonTimestamp(d.getKey().getName(), d.getValue());
                } else {
                    DLog.d("DQUIDDEVICE", "onDataReceived " + d.getKey().getName() + " " + d.getValue());
                    if (d.getValue().size() > 0) {
                        int position = d.getValue().size() - 1;
                        DQData last = d.getValue().get(position);
                        String key = findKeyByValue(d.getKey().getName());
                        // Mapped signals are reported under the app key; unmapped ones under the
                        // SDK signal name itself.
                        if (key != null) {
                            dispatchEvent(key, new Event<DquidPayload>(key, new DralelixPayload(last.getRawValue()), DralelixDevice.this));
                            dispatchEvent(key, new Event<Boolean>(key, last.getBoolValue(), DralelixDevice.this));
                            dispatchEvent(key, new Event<Integer>(key, (int) last.getDoubleValue(), DralelixDevice.this));
                        } else {
                            dispatchEvent(d.getKey().getName(), new Event<byte[]>(d.getKey().getName(), last.getRawValue(), DralelixDevice.this));
                            dispatchEvent(d.getKey().getName(), new Event<Boolean>(d.getKey().getName(), last.getBoolValue(), DralelixDevice.this));
                            dispatchEvent(d.getKey().getName(), new Event<Integer>(d.getKey().getName(), (int) last.getDoubleValue(), DralelixDevice.this));
                        }
                    }
                }
            }

        }

        @Override
        public void onWriteRequestACKed(Map<? extends DQProperty, ? extends DQData> map) {
            for (Map.Entry<? extends DQProperty, ? extends DQData> d : map.entrySet()) {

                String key = findKeyByValue(d.getKey().getName());
                DLog.d("DQUIDDEVICE", "onWriteRequestACKed " + d.getKey().getName() + " " + d.getValue() + " NOTIFY: " + "ACK_" + d.getKey().getName());
                dispatchEvent("ACK_" + d.getKey().getName(), new Event<Boolean>(d.getKey().getName(), true, DralelixDevice.this));
                subscriptionStates.put(d.getKey().getName(), true);
                if (key!=null) {
                    subscriptionStates.put(key, true);
                    dispatchEvent("ACK_" + key, new Event<Boolean>(key, true, DralelixDevice.this));
                    DLog.d("DQUIDDEVICE", "onWriteRequestACKed " + d.getKey().getName() + " " + d.getValue() + " NOTIFY: " + "ACK_" + key);
                }
            }
        }

        @Override
        public void onWriteRequestACKError(Map<? extends DQProperty, ? extends DQData> map, DQError dqError) {
            for (Map.Entry<? extends DQProperty, ? extends DQData> d : map.entrySet()) {

                String key = findKeyByValue(d.getKey().getName());
                DLog.d("DQUIDDEVICE", "onWriteRequestACKed error " + dqError.code + " - " + dqError.getMessage() + " " + dqError.description + " - " + d.getKey().getName() + " " + d.getValue() + " NOTIFY: " + "ACK_" + d.getKey().getName());
                dispatchEvent("ACK_" + d.getKey().getName(), new Event<Boolean>(d.getKey().getName(), false, DralelixDevice.this));
                subscriptionStates.put(d.getKey().getName(), true);
                if (key!=null) {
                    subscriptionStates.put(key, true);
                    dispatchEvent("ACK_" + key, new Event<Boolean>(key, false, DralelixDevice.this));
                    DLog.d("DQUIDDEVICE", "onWriteRequestACKed error " + d.getKey().getName() + " " + d.getValue() + " NOTIFY: " + "ACK_" + key);
                }
            }
        }
    };

    /**
     * Array form: base registration for all properties first, then one subscribe attempt per
     * property.
     */
    @Override
    public void registerListener(String[] properties, EventListener listener) {
        super.registerListener(properties, listener);
        for (int i = 0; i < properties.length; i++) {
            subscribeProperty(properties[i]);
        }
    }

    @Override
    public void removeListener(String[] properties, EventListener listener) {
        // Each property is unsubscribed only if no listener remains for it after the base removal.
        super.removeListener(properties, listener);
        for (int i = 0; i < properties.length; i++) {
            unsubscribeProperty(properties[i]);
        }
    }

    private void unsubscribeProperty(String propertyName) {
        // Requires a connected object, a mapped key and an empty listener list for that key in the
        // base class.
        if (connectedObject != null && connectedObject.isConnected() && availableCommands.containsKey(propertyName) && getListeners().get(propertyName).size() <= 0) {
            if (!DraleLixSettingsManager.getBoolean("force_subscribe_all_signals", false)) {
                connectedObject.unsubscribe(availableCommands.get(propertyName), DraleLixSettingsManager.getBoolean("force_ack_subscription", false));
            }
            // Marking false lets a later registerListener subscribe again; this also happens when
            // force_subscribe_all_signals skips the SDK call.
            subscriptionStates.put(propertyName, false);
        }
    }

    /**
     * Receives discovery and connection callbacks from the SDK manager; set in initialize.
     */
    private DQManagerListener managerListener = new DQManagerListener() {

        @Override
        public Context provideApplicationContext() {
            // Returns null when there is no host.
            if (host != null) {
                return host.provideApplicationContext();
            } else {
                return null;
            }
        }

        @Override
        public void onNewObjectDiscovered(final DQObject newDiscoveredObject) {
            DLog.d("DQUIDDEVICE", "onNewObjectDiscovered ");

            if (newDiscoveredObject != null &&
                    (newDiscoveredObject.getName().equals("DelphiRBT") ||
                            CustomDiscoverer.checkBTDeviceName(newDiscoveredObject.getName()))) {
                if (status.getState() != ConnectionStatus.ConnectionState.CONNECTING) {
                    DQManager.MAIN_INSTANCE.stopDiscovering();
                    if (!(connectedObject != null && connectedObject.isConnected())) {
                        status.setState(ConnectionStatus.ConnectionState.AVAILABLE);
                        // AVAILABLE is overwritten at once, so only the CONNECTING state is
                        // dispatched.
                        status.setState(ConnectionStatus.ConnectionState.CONNECTING);
                        status.setError(null);
                        dispatchEvent("EVENT_CONNECTION", new Event<ConnectionStatus>(status, DralelixDevice.this));

                        connectedObject = newDiscoveredObject;
                        if (connectedObject != null) {
                            connectedObject.setListener(objectListener);
                            boolean ok = connectedObject.connect();
                            if (ok) {
                                DLog.d("DQUIDDEVICE", "start connecting return true");
                            } else {
                                DLog.d("DQUIDDEVICE", "start connecting return false");
                            }
                        }
                        // Removing before posting keeps at most one pending timeout.
                        handler.removeCallbacks(connectionTimeoutTask);
                        handler.postDelayed(connectionTimeoutTask, 10000L);
                        DLog.d("DQUIDDEVICE", "start connecting");
                    }
                }
            }
        }

        @Override
        public synchronized void onObjectConnected(DQObject object) {
            handler.removeCallbacks(connectionTimeoutTask);
            DLog.d("DQUIDDEVICE", "onObjectConnected " + object.getName());
            // A new link starts with no subscription marks, so every property with listeners
            // passes shouldSubscribe again.
            subscriptionStates.clear();
            status.setState(ConnectionStatus.ConnectionState.CONNECTED);
            status.setError(null);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DralelixDevice.this.connectedObject != null) {
                        dispatchEvent("EVENT_CONNECTION", new Event<ConnectionStatus>(status, DralelixDevice.this));
                    }
                }
            }, 1000);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> list = new ArrayList<>();
                    // Locks the base listener map while iterating its keys.
                    synchronized (listeners) {
                        if (DralelixDevice.this.connectedObject != null) {
                            // Either every readable property of the object, or the mapped signal
                            // of each key that has at least one listener and is not marked
                            // subscribed; the list is sent in one subscribeToProperties call.
                            if (DraleLixSettingsManager.getBoolean("force_subscribe_all_signals", false)) {
                                for (DQProperty property : DralelixDevice.this.connectedObject.getPropertiesByName().values()) {
                                    if (property.isReadable()) {
                                        DLog.d("DQUIDDEVICE", "subscribing:  " + property.getName());
                                        list.add(property.getName());
                                    }
                                }
                            } else {
                                for (String i : listeners.keySet()) {
                                    if (listeners.get(i).size() > 0) {
                                        boolean result = shouldSubscribe(i);
                                        if (result) {
                                            list.add(availableCommands.get(i));
                                        }
                                    }
                                }
                            }
                            if (list.size() > 0 && connectedObject != null) {
                                DLog.d("DQUIDDEVICE", "SUBSCRIBING MULTIPLE: " + list);
                                connectedObject.subscribeToProperties(list, DraleLixSettingsManager.getBoolean("force_ack_subscription", false));
                            }
                        }
                    }
                }
            }, 500);
        }

        @Override
        public void onObjectConnectionFail(DQObject object, DQError dqError) {
            handler.removeCallbacks(connectionTimeoutTask);
            subscriptionStates.clear();
            DQManager.MAIN_INSTANCE.clearObjectsCache();
            removeStringPreference(DRALELIX_SDK_DEVICE_NAME, host.provideApplicationContext());
            putStringPreference(DRALELIX_SDK_DEVICE_NAME, loadJsonConfig(null), host.provideApplicationContext());
            DLog.d("DQUIDDEVICE", "onObjectConnectionFail " + dqError.description);
            connectedObject = null;
            if (object != null) {
                object.disconnect();
                ConnectionError e = new ConnectionError(ConnectionError.ErrorType.CONNECTION_FAILED, dqError.description);
                status.setState(ConnectionStatus.ConnectionState.CONNECTION_ERROR);
                status.setError(e);
                dispatchEvent("EVENT_CONNECTION", new Event<>(status, DralelixDevice.this));
            }
            connectedObject = null;
        }

        @Override
        public synchronized void onDataReceived(DQObject dqObject, Map<DQProperty, List<DQData>> map) {
            // data arriving while not marked as connected is treated as a connection
            synchronized (status) {
                if (status.getState() != ConnectionStatus.ConnectionState.CONNECTED) {
                    managerListener.onObjectConnected(dqObject);
                }
            }

        }

        @Override
        public synchronized void onWriteRequestACKed(DQObject object, Map<? extends DQProperty, ? extends DQData> map) {

        }

        @Override
        public void onWriteRequestACKError(DQObject dqObject, Map<? extends DQProperty, ? extends DQData> map, DQError dqError) {
        }

        @Override
        public void onCommandRequestACKed(DQObject dqObject, DQRequestType dqRequestType, Collection<? extends DQProperty> collection) {
        }

        @Override
        public void onCommandRequestACKError(DQObject dqObject, DQRequestType dqRequestType, Collection<? extends DQProperty> collection, DQError dqError) {
        }

        @Override
        public void onObjectPropertiesUpdated(DQObject object) {
            DLog.d("DQUIDDEVICE", "onObjectPropertiesUpdated ");
        }

        @Override
        public void onObjectDisconnected(DQObject object) {
            if (object != null) {
                handler.removeCallbacks(connectionTimeoutTask);
                ArrayList<String> list = new ArrayList<>();
                if (DraleLixSettingsManager.getBoolean("force_subscribe_all_signals", false)) {
                    for (DQProperty property : object.getPropertiesByName().values()) {
                        if (property.isReadable()) {
                            DLog.d("DQUIDDEVICE", "subscribing:  " + property.getName());
                            list.add(property.getName());
                        }
                    }
                } else {
                    for (String s : subscriptionStates.keySet()) {
                        if (subscriptionStates.get(s) && availableCommands.containsKey(s)) {
                            list.add(availableCommands.get(s));
                        }
                    }
                }
                // Unsubscribes on the disconnected object, then clears marks, reports DISCONNECTED
                // and drops the held object.
                object.unsubscribeFromProperties(list, DraleLixSettingsManager.getBoolean("force_ack_subscription", false));
                subscriptionStates.clear();
                DLog.d("DQUIDDEVICE", "onObjectDisconnected " + object.getName());
                status.setState(ConnectionStatus.ConnectionState.DISCONNECTED);
                status.setError(null);
                dispatchEvent("EVENT_CONNECTION", new Event<>(status, DralelixDevice.this));
                connectedObject = null;
            }
        }

        @Override
        public void onErrorOccurred(DQError dqError) {
            handler.removeCallbacks(connectionTimeoutTask);

        }

        @Override
        public void onDiscoveryError(DQError dqError) {
            DLog.d("DQUIDDEVICE", "onDiscoveryError " + dqError);
        }
    };

    /**
     * Returns the first key whose signal equals value, or null; HashMap order is unspecified, so
     * when two keys share a signal either may be returned.
     */
    private synchronized String findKeyByValue(String value) {
        if (availableCommands != null) {
            for (Map.Entry<String, String> entry : availableCommands.entrySet()) {
                if (value.equals(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Both calls pass true; the answer reaches objectListener.onDataReceived and from there
     * checkJsonTimestamp.
     */
    private void subscribeApiVersion() {
        if (connectedObject != null) {
            connectedObject.subscribe("radioAPIVersion", true);
            connectedObject.read("radioAPIVersion", true);
        }
    }

    @Override
    public String getIdentifier() {
        return DRALELIX_DEVICE_IDENTIFIER;
    }

    private synchronized boolean putStringPreference(String key, String value, Context context) {
        // All SDK values go to the "<package>-DraleLixSdk" file. commit writes synchronously and
        // returns false if the write fails.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName() + "-DraleLixSdk", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Removes the key from the same preferences file; commit returns whether the write succeeded.
     */
    private synchronized boolean removeStringPreference(String key, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName() + "-DraleLixSdk", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        return editor.commit();
    }

    @Override
    protected synchronized void dispatchEvent(final String name, final Event<?> event) {
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                DralelixDevice.super.dispatchEvent(name, event);
            }
        });
    }

    private void checkJsonTimestamp(String name, List<DQData> value) {
        //Check radioAPIVersion response
        String rawString = new String(value.get(0).getRawValue(), Charset.forName("UTF-8"));
        if (jsonTimeStamp.equals(rawString)) {
            DLog.d("JSONVERSION", "JSON files on both devices are correct :-)");
        } else {
            DLog.d("JSONVERSION", String.format("The JSON config file is not updated:\nRBT JSON timestamp: %1s \nApp JSON timestamp: %2s", rawString, jsonTimeStamp));
            // Reloads the config named after the radio's timestamp, e.g. "T2" tries rbtT2.json,
            // then rbt.json, then raw config_json_T2, then the default, and stores the result in
            // the SDK preferences.
            putStringPreference(DRALELIX_SDK_DEVICE_NAME, loadJsonConfig(rawString), host.provideApplicationContext());
        }
    }
}
