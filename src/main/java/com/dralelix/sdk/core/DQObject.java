package com.dralelix.sdk.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.dralelix.sdk.utils.DQLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * This class represents a DQObject within the DraleLix system. A DQObject aggregates physical {@link DQUnit}s which can
 * give access to one or more physical measurements, or to some kind of actuation.
 */
public class DQObject {
	
	private String objectId;

    /**
     * Filled by registerUnit; being a set, registering the same unit twice keeps one entry. The
     * object counts as connected while at least one of these units reports connected.
     */
    HashSet<DQUnit> units;

    /**
     * The properties available in this {@code DQObject} , organized in a {@link Map} to lookup easily by name.
     * The keys of the Map are the property names in {@code String}, the values are the {@code DQProperty} themselves.
     */
    private HashMap<String, DQProperty> propertiesByName;

    /**
     * connect() and disconnect() start its timers, and onUnitStatusChanged stops them when the
     * matching state change arrives.
     */
    private DQObjectTimers unitStateHandler;
    boolean connected;

    /**
     * The {@code DQObject} name is a logical label with which the user indicates its functionality.
     */
    private String name;

    /**
     * The {@code DQObject} visibility on Server
     */
    private String visibility;


    private double lat = 0, lon = 0;

    private DQObjectPicture picture;

    private String createdBy;

    DQObjectListener listener;
    /**
     * Listener callbacks are posted here, so they run on the objects' handler thread, never on the
     * thread that delivered the data or request result.
     */
    Handler handler;
    
    private static final HandlerThread handlerThread = new HandlerThread("DQObjectHandlerThread");

    /**
     * The first instance starts the HandlerThread that all objects share; all listener
     * notifications are posted to its looper.
     */
    private DQObject(){
        units = new HashSet<DQUnit>();
        propertiesByName = new HashMap<String, DQProperty>();
        connected = false;
        lat = lon = 0;
        synchronized (DQObject.class) {
            if (handlerThread.getState() == Thread.State.NEW)
                handlerThread.start();
        }
        handler = new Handler(handlerThread.getLooper());
        unitStateHandler = new DQObjectTimers(this);
        // the thread is created but never started
        new Thread(new ObjectLooperRunnable(this));
    }

    void setCreatedBy(String creator){
        this.createdBy = creator;
    }

    void setVisibility(String visibility){
        this.visibility = visibility;
    }

    void setName(String name) {
        this.name = name;
    }

    DQObject(String objectId) {
        this();
        this.objectId = objectId;
    }

    /**
     * A unit that refuses is only logged and null entries are skipped, so this always returns
     * true; callers cannot see a partial failure.
     */
    private boolean disconnectUnits() {
        for (DQUnit unit : units) {
            if (unit != null) {
                if (!unit.disconnect())
                    DQLog.w("DQObject", "Disconnect request to unit {} failed", unit.serial);
            } else {
                DQLog.wtf("DQObject", "DQObject (Name: {}, id:{}) has a reference to a null DQUnit!", name, objectId);
            }
        }
        return true;
    }

    /**
     * Checks if the Object already received its name.
     * @return true if {@link #name} was set
     */
    boolean hasName() {
        return name != null;
    }

    /**
     * Attempts to connect to all units in the {@code DQObject},
     * meaning to establish a connection with any physical DQUnit that is available.
     */
    public synchronized boolean connect() {
    	DQLog.d("DQObject", "DQObject ({}) calling connect() on all its DQUnits", objectId);

        // True here means the connect requests were issued, not that any unit connected; connected
        // itself only changes in onUnitStatusChanged.
        boolean requestsSent = false;
        // Without a name the object is not ready, nothing is sent and the method returns false.
        if (hasName()) {
            if (!connected)
               requestsSent |= connectUnits();
            else
                DQLog.i("DQObject", "DQObject ({}) already connected", objectId);
        } else {
            DQLog.i("DQObject", "DQObject ({}) not ready, cannot call connect()", objectId);
        }
    	// The timer starts only when requests actually went out, and is stopped when the first
    	// unit reports connected.
    	if (requestsSent && ! connected)
    		unitStateHandler.startConnectTimer();
        return requestsSent;
    }

    /**
     * Attempts to disconnect all units in the {@code DQObject}.
     * @return true if the object was ready and connected and {@link #disconnectUnits()} returns true.
     */
    public synchronized boolean disconnect() {
        DQLog.d("DQObject", "DQObject ({}) calling disconnect() on all its DQUnits", objectId);

        // This flag reports whether disconnect requests were issued.
        boolean requestsSent = false;

        if (hasName()) {
            if (connected)
                requestsSent |= disconnectUnits();
            else
                DQLog.i("DQObject", "DQObject ({}) already disconnected", objectId);
        } else {
            DQLog.i("DQObject", "DQObject ({}) not ready, cannot call disconnect()", objectId);
        }
        // Mirrors connect(): the disconnect timer runs until onUnitStatusChanged sees no connected
        // unit.
        if (requestsSent && connected)
            unitStateHandler.startDisconnectTimer();
        return requestsSent;
    }

    /**
     * Same contract as disconnectUnits: refusals are logged and the result is always true.
     */
    private boolean connectUnits() {
        for (DQUnit unit : units) {
            if (unit != null) {
                if (!unit.connect())
                    DQLog.w("DQObject", "Connect request to unit {} failed", unit.serial);
            }else{
                DQLog.wtf("DQObject", "DQObject (Name: {}, id:{}) has a reference to a null DQUnit!", name, objectId);
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object another) {
    	// Equality rests on the name alone, so two objects with different ids but the same name
    	// compare equal.
    	if (another instanceof DQObject)
    	    /**besides comparing name, other fields should be checked, as it is not said that a user shall not name
             * 2 different objects with the same name
             */
	        return another == this || ((DQObject)another).name != null && ((DQObject)another).name.equals(this.name);
    	else 
    		return false;
    }

    /**
     * Gives access to the creator of the object
     * @return the creator of the object
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * Gives access to previously received lat value
     * @return lat of the object
     */
    public double getLat() {
        return lat;
    }

    /**
     * Gives access to previously received lon value
     * @return lon of the object
     */
    public double getLon() {
        return lon;
    }

    /**
     * The {@code DQObject} name is a logical label with which the user indicates its functionality.
     * @return {@link #name}.
     */
    public String getName() {
        return name;
    }

    /**
     * The object id is the identifier of this object.
     *
     * @return objectid.
     */
    public String getObjectId() {
        return objectId;
    }

    public DQObjectPicture getPicture() {
        return picture;
    }

    /**
     * Give access to some information relative to the {@link DQProperty properties} supported
     * by this {@code DQObject}, if already received.
     * @return the properties of this object, by name
     */
    public HashMap<String, DQProperty> getPropertiesByName() {
        // Returns the internal map itself, not a copy; changes made through it affect every later
        // lookup by name.
        return propertiesByName;
    }

    /**
     * The {@code DQObject} visibility on Server
     * @return {@link #visibility}.
     */
    public String getVisibility() {
        return visibility;
    }

    /**
     * Checks the connection status of the {@code DQObject}
     * @return true if a connection has been established to at least one {@link DQUnit} that is itself owned by the
     * {@code DQObject}. Units are connected independently of each other, so the {@code DQObject} can also be connected
     * to a subset of its units.
     */
    public boolean isConnected() {
        // Reflects the last state computed in onUnitStatusChanged, not a live query of the units.
        return connected;
    }

    /**
     * Requests a reading of a specific property.
     * @param propertyName The name of the property to read
     * @param userNotifiedReady should be ignored
     */
    public boolean read(String propertyName, boolean userNotifiedReady) {
        // False for a null, empty, unknown or unreadable name; otherwise whatever the owning
        // unit's driver returns.
        DQProperty property = findReadableProperty(propertyName);
        if (property == null)
            return false;

        return property.getUnit().driverModule.requestProperty(property.getUnit(), property, userNotifiedReady);
    }
    /**
     * Convenience method that takes a number of registered property names to be read and performs a read request for each
     * of them.
     * @param propertiesNames the properties to read
     * @param userNotifiedReady should be ignored
     */
    public boolean readProperties(Collection<String> propertiesNames, boolean userNotifiedReady) {
        Map<DQUnit, Collection<DQProperty>> propertiesByUnit;
        boolean ret = false;

        // A single unknown name makes the grouping fail, so nothing is sent for any of the names.
        if ((propertiesByUnit = groupPropertiesByUnit(propertiesNames)) == null) {
            return false;
        }

        // One driver call per unit carrying all of that unit's properties; true if at least one
        // unit accepted its batch.
        for (DQUnit unit : propertiesByUnit.keySet()) {
            ret |= unit.driverModule.requestProperties(unit, propertiesByUnit.get(unit), userNotifiedReady);
        }
        return ret;
    }

    /**
     * Registers a listener object to receive notifications from the object.
     * @param listener An implementation instance to receive {@link DQObject} notifications
     */
    public void setListener(DQObjectListener listener) {
        this.listener = listener;
    }

    /**
     * Requests a subscription to a specific property.
     * @param propertyName The name of the property to subscribe to
     * @param userNotifiedReady should be ignored
     */
    public boolean subscribe(String propertyName, boolean userNotifiedReady) {
        DQProperty property = findReadableProperty(propertyName);
        if (property == null)
            return false;
        return property.getUnit().driverModule.writeProperty(property.getUnit(), property, userNotifiedReady);
    }
    /**
     * Convenience method that takes a number of registered property names to be subscribed to and performs
     * a subscribe request for each of them.
     * @param propertiesNames the properties to subscribe to
     * @param userNotifiedReady should be ignored
     */
    public boolean subscribeToProperties(Collection<String> propertiesNames, boolean userNotifiedReady) {
        Map<DQUnit, Collection<DQProperty>> propertiesByUnit;
        boolean ret = false;

        if ((propertiesByUnit = groupPropertiesByUnit(propertiesNames)) == null) {
            return false;
        }

        for (DQUnit unit : propertiesByUnit.keySet()) {
            ret |= unit.driverModule.writeProperties(unit, propertiesByUnit.get(unit), userNotifiedReady);
        }
        return ret;
    }

    /**
     * Requests unsubscription from a specific property.
     * @param propertyName The name of the property to unsubscribe from
     * @param userNotifiedReady should be ignored
     */
    public boolean unsubscribe(String propertyName, boolean userNotifiedReady) {
        DQProperty property = findReadableProperty(propertyName);
        if (property == null)
            return false;

        return property.getUnit().driverModule.commandProperty(property.getUnit(), property, userNotifiedReady);
    }

    /**
     * Convenience method that takes a number of registered property names to be unsubscribed and performs an unsubscribe
     * request for each of them.
     * @param propertiesNames the properties to unsubscribe from
     * @param userNotifiedReady should be ignored
     */
    public boolean unsubscribeFromProperties(Collection<String> propertiesNames, boolean userNotifiedReady) {
        Map<DQUnit, Collection<DQProperty>> propertiesByUnit;
        boolean ret = false;

        if ((propertiesByUnit = groupPropertiesByUnit(propertiesNames)) == null) {
            return false;
        }

        for (DQUnit unit : propertiesByUnit.keySet()) {
            ret |= unit.driverModule.commandProperties(unit, propertiesByUnit.get(unit), userNotifiedReady);
        }
        return ret;
    }

    /**
     * Requests writing data to a specific property.
     * @param dqData The data to be written
     * @param propertyName The name of the property to write to
     * @param userReportedReady should be ignored
     */
    public boolean write(DQData dqData, String propertyName, boolean userReportedReady) {
        // Checks run in order: data, name, lookup, writability; the first that fails returns
        // false.
        if (dqData == null) {
            DQLog.w("DQObject", "Cannot write a null DQData");
            return false;
        } else if (propertyName == null || propertyName.length() == 0) {
            DQLog.e("DQObject", "Trying to writo to null or empty property: {}", propertyName);
            return false;
        }


        DQProperty property = propertiesByName.get(propertyName);
        if (property == null) {
            DQLog.w("DQObject", "DQProperty {} not found", propertyName);
            return false;
        }
        else if (!property.isWritable()) {
            DQLog.w("DQObject", "Cannot write on DQProperty {}: it is not writable", propertyName);
            return false;
        }
        return property.getUnit().driverModule.setPropertyValue(property, dqData, userReportedReady);
    }

    /**
     * Convenience method that takes all registered property names with their respective values to be written and performs
     * a write request for each of them.
     * @param propertiesDatas the properties to write to and their respective values
     * @param userReportedReady should be ignored
     * @return true if at least one write request was issued
     */
    public boolean writeToProperties(Map<String, DQData> propertiesDatas, boolean userReportedReady) {
        boolean ret = false;


        if (propertiesDatas == null) {
            DQLog.w("DQObject", "Cannot write a null set of properties");
            return false;
        }

        // Grouping only looks names up; one unknown name aborts the whole batch before any write.
        Map<DQUnit, Collection<DQProperty>> propertiesByUnit = groupPropertiesByUnit(propertiesDatas.keySet());
        if (propertiesByUnit == null) {
            return false;
        }

        for (DQUnit dqUnit : propertiesByUnit.keySet()) {
            for (DQProperty property : propertiesByUnit.get(dqUnit)) {
                // Each property gets its own write request, with its value taken from the caller's
                // map by property name.
                ret |= dqUnit.driverModule.setPropertyValue(property, propertiesDatas.get(property.getName()), userReportedReady);
            }
        }

        return ret;
    }

    /**
     * Groups names by owning unit, e.g. a and b on unit U1 and c on U2 give {U1: [a, b], U2: [c]}.
     * Returns null for a null or empty collection or if any name is unknown. A name listed twice
     * is added twice to its unit's list.
     */
    private Map<DQUnit, Collection<DQProperty>> groupPropertiesByUnit(Collection<String> propertiesNames) {

        if (propertiesNames == null) {
            DQLog.w("DQObject", "Trying to make a multiple read request with null propertiesNames");
            return null;
        } else if (propertiesNames.size() == 0) {
            DQLog.w("DQObject", "Trying to make a multiple read request with empty propertiesNames");
            return null;
        }

        DQProperty tmp;
        Map<DQUnit, Collection<DQProperty>> ret = new HashMap<DQUnit, Collection<DQProperty>>();

        for (String property : propertiesNames) {
            tmp = this.getPropertiesByName().get(property);

            if (tmp == null) {
                return null;
            }

            if (!ret.containsKey(tmp.getUnit())) {
                ret.put(tmp.getUnit(), new ArrayList<DQProperty>());
            }

            ret.get(tmp.getUnit()).add(tmp);

        }

        return ret;
    }

    /**
     * Resolves a name to a readable property, or null after logging why; read, subscribe and
     * unsubscribe all share this check.
     */
    private DQProperty findReadableProperty(String propertyName) {
        if (propertyName == null) {
            DQLog.w("DQObject", "Trying to make a read request with null propertyName");
            return null;
        }

        if (propertyName.length() == 0) {
            DQLog.w("DQObject", "Trying to make a read request with empty propertyName");
            return null;
        }

        DQProperty property = propertiesByName.get(propertyName);
        if (property == null) {
            DQLog.w("DQObject", "DQProperty {} not found", propertyName);
            return null;
        }
        else if (!property.isReadable()) {
            DQLog.w("DQObject", "Cannot read DQProperty {}: it is not readable", propertyName);
            return null;
        }
        return property;
    }

    void setLon(double lon) {
        this.lon = lon;
    }

    void setLat(double lat) {
        this.lat = lat;
    }

    void setPicture(DQObjectPicture picture) {
        this.picture = picture;
    }

    /**
     * Properties are keyed by name, so a later property with the same name replaces an earlier
     * one, even one from another unit.
     */
    synchronized void registerUnit(DQUnit DQUnit, List<DQProperty> DQProperties) {
        units.add(DQUnit);
        for(DQProperty property : DQProperties) {
            this.propertiesByName.put(property.getName(), property);
        }
    }

	/**
	 * Checks whether none of the units in {@link #units} is connected.
	 * @return true if all units have connected==false.
     */
    private boolean noUnitAvailable() {
    	// Drives the object's connected state: true means no unit has its connected flag set.
    	for(DQUnit unit : units){
    		if (unit.connected)
    			return false;
    	}
        return true;
    }

    synchronized void onUnitStatusChanged(DQUnit DQUnit) {
        DQLog.i("DQObject", "onDQUnitStatusChanged - unit serial: {}", DQUnit.serial);
        for (DQUnit u : units) {
            DQLog.i("DQObject", "Object has unit with serial {}", u.serial);
        }
        // Notifications from units not registered here are logged and otherwise ignored.
        if (units.contains(DQUnit)) {
            boolean newConnectedState = !noUnitAvailable();
            // When the first unit comes up, connect requests go out again to all units so the
            // remaining ones follow.
            if (!connected && newConnectedState) {
                connected = true;

                unitStateHandler.stopConnectTimer();

                connectUnits();
            } else if (connected && !newConnectedState) {
                connected = false;

                unitStateHandler.stopDisconnectTimer();

                disconnectUnits();
            } else {
                DQLog.d("DQObject", "DQObject already disconnected, onObjectDisconnection() will not be fired");
            }
        } else {
            DQLog.w("DQObject", "DQObject {} ({}) received a notification for a dqUnit ({}) it doesn't own", objectId, name, DQUnit.serial);
        }
    }

    void onValuesReceived(Map<DQProperty, List<DQData>> values) {
        for (DQProperty property : values.keySet()) {
            DQLog.d("DQObject", "Received new values for DQProperty {}:", property.getName());
            for (DQData data : values.get(property)) {
                DQLog.d("DQObject", data.getStringValue());
            }
        }

        // The manager is notified synchronously first; the listener is reached later through the
        // handler thread.
        DQManager.MAIN_INSTANCE.notifyObjectDataReceived(this, values);

        // The listener is checked at posting time, so one set afterwards misses this notification.
        if (listener != null) {
            handler.post(new ObjectDataReceivedNotifier(this, values));
        }
    }

    void onRequest(DQRequest request) {
        DQManager.MAIN_INSTANCE.notifyRequestCompleted(this, request);
        if (listener != null) {
            handler.post(new ObjectRequestAckNotifier(this, request));
        }
    }

    /**
     * Errors go only to the listener, not to the manager, unlike the other two callbacks.
     */
    void onRequestError(DQRequest request, DQError error) {
        if (listener != null) {
            handler.post(new RequestErrorNotifier(this, request, error));
        }
    }
}
