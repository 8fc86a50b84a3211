package com.dralelix.sdk.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import com.dralelix.sdk.utils.DQLog;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The entry point into the DraleLix SDK.
 *
 * The DQManager class contains functionality for discovering nearby DQObjects,
 * connecting and communicating with them.
 *
 * The single instance is MAIN_INSTANCE.
 * Users of the SDK implement the DQManagerListener interface in
 * order to receive the changes to the state of the DQObjects as
 * well as any errors communicating with them. An instance of the
 * implementation of DQManagerListener is passed to the setListener method
 * on the DQManager.
 *
 * The DQManagerListener also defines a method called
 * provideApplicationContext that must return the application context.
 *
 * After these steps have been taken, devices may be discovered by calling
 * startDiscovering() on the DQManager.
 *
 */
public enum DQManager
{
    /**
     * Enum singleton: this constructor runs once, on first use of MAIN_INSTANCE.
     */
    MAIN_INSTANCE;

    Handler handler;

    private HandlerThread handlerThread;

    DQManagerListener listener;

    /**
     * @hide
     */
    DQManager() {
        new Thread(new ManagerLooperRunnable(this));

        // Every listener callback is posted to this one background thread. Callbacks therefore run
        // in posting order and never on the main thread.
        this.handlerThread = new HandlerThread("DQManagerHandlerThread"); //$NON-NLS-1$
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
    }

    /**
     * Clears the cached DQObjects.
     */
    public void clearObjectsCache() {
        // Clears the preferences held by ModuleRegistry.
        ModuleRegistry.MAIN_INSTANCE.clearPreferences();
    }

    /**
     * Enables all discoverers that are available.
     */
    public void enableAllDiscoverers() {
        ModuleRegistry.MAIN_INSTANCE.initialDiscoverers = ModuleRegistry.MAIN_INSTANCE.discoverers.clone();
    }

    /**
     *
     * @param discovererClasses List of discoverers to enable
     */
    @SuppressWarnings("unchecked")
    public void enableOnlyDiscoverers(SparseArray<Class<?>> discovererClasses) {
        ModuleRegistry.MAIN_INSTANCE.initialDiscoverers = new SparseArray<Discoverer>();
        for (int i = 0; i
                < discovererClasses.size(); i++) {
            Class<Discoverer> discovererClass = (Class<Discoverer>) discovererClasses.get(discovererClasses.keyAt(i));
            Discoverer discoverer = null;
            try {
                for (int j = 0; j
                        < ModuleRegistry.MAIN_INSTANCE.discoverers.size(); j++) {
                    Discoverer d = ModuleRegistry.MAIN_INSTANCE.discoverers.get(ModuleRegistry.MAIN_INSTANCE.discoverers.keyAt(j));
                    if (d.getClass().equals(discovererClass)) {
                        discoverer = d;
                        break;
                    }

                }
                if (discoverer == null) {
                    // Otherwise it is built through a constructor taking a DiscovererListener,
                    // with CoreLogic as the listener. Such instances are not added to the
                    // registry.
                    discoverer = discovererClass.getDeclaredConstructor(DiscovererListener.class).newInstance(CoreLogic.MAIN_INSTANCE);
                }
                if(ModuleRegistry.MAIN_INSTANCE.initialDiscoverers.get(discoverer.getIdentifier()) == null) {
                    ModuleRegistry.MAIN_INSTANCE.initialDiscoverers.put(discoverer.getIdentifier(), discoverer);
                } else {
                    continue;
                }
            } catch (Exception e) {
                continue;
            }
        }
    }

    /**
     * Gets the objects known by the DQManager
     *
     * @return A collection of the objects known to DQManager
     */
    public Collection<DQObject> knownObjects() {
        return ModuleRegistry.MAIN_INSTANCE.getObjects();
    }

    /**
     * Loads the given module.
     * */
    public boolean loadModule(Class<?> module) {
        return ModuleRegistry.MAIN_INSTANCE.registerModule(module);
    }

    /**
     * Clears the OAuth access token and, if that succeeds, the known objects.
     */
    public boolean resetOAuthAccessToken() {
        if(!OAuthManager.MAIN_INSTANCE.clearAccessToken()) {
            return false;
        }
        else {
            ModuleRegistry.MAIN_INSTANCE.clearObjects();
        }
        return true;
    }

    /**
     * Sets the listener and hands its application context to the SDK.
     * */
    public void setListener(DQManagerListener listener) {
        this.listener = listener;
        if (listener != null)
            ModuleRegistry.MAIN_INSTANCE.setContext(listener.provideApplicationContext());
    }

    /**
     * Sets the OAuth access token.
     *
     * @param accessToken The accessToken to be used
     * @param expireDate The expiry date of the access token
     */
    public boolean setOAuthAccessToken(String accessToken, long expireDate) {
        return OAuthManager.MAIN_INSTANCE.setAccessToken(accessToken, expireDate);
    }

    /**
     * Starts the background search for available DQObjects on every enabled
     * discoverer whose connectivity type is enabled.
     */
    public void startDiscovering()
    {
        DQLog.d("DQManager", "startDiscovering()"); //$NON-NLS-1$ //$NON-NLS-2$

        for (int i = 0; i < ModuleRegistry.MAIN_INSTANCE.initialDiscoverers.size(); i++) {
            Discoverer discoverer = ModuleRegistry.MAIN_INSTANCE.initialDiscoverers.get(ModuleRegistry.MAIN_INSTANCE.initialDiscoverers.keyAt(i));
            if(discoverer.getDQConnectivityType() != null &&
                    discoverer.getDQConnectivityType().isEnabled) {
                discoverer.startDiscovering();
            }
        }
    }

    /**
     * Stops the background discovery on every enabled discoverer.
     */
    public void stopDiscovering()
    {
        DQLog.d("DQManager", "stopDiscovering()"); //$NON-NLS-1$ //$NON-NLS-2$

        for (int i = 0; i
                < ModuleRegistry.MAIN_INSTANCE.initialDiscoverers.size(); i++) {
            Discoverer discoverer = ModuleRegistry.MAIN_INSTANCE.initialDiscoverers.get(ModuleRegistry.MAIN_INSTANCE.initialDiscoverers.keyAt(i));
            discoverer.stopDiscovering();
        }
    }

    /**
     * The only synchronized method here, so uploads run one at a time on this instance.
     */
    public synchronized long uploadData(DQDataUploadRequestListener listener, DQObject object, DQProperty property, DQData value, boolean waitForAck)
    {
        return DataUploader.upload(listener, object, property, value, waitForAck);
    }

    /**
     * Returns the version of the DraleLix SDK
     */
    public String getSdkVersion()
    {
        return "0.10.8"; //$NON-NLS-1$
    }

    /**
     * @hide
     */
    void notifyNewObjectDiscovered(DQObject object) {
        DQLog.d("DQManager","onNewObjectDiscovered(): {}", object.getObjectId()); //$NON-NLS-1$ //$NON-NLS-2$
        if (listener != null)
            handler.post(new NewObjectTask(this, object));
    }

    /**
     * @hide
     */
    void notifyObjectConnected(DQObject object) {
        DQLog.d("DQManager", "onObjectConnected(): {}", object.getObjectId()); //$NON-NLS-1$ //$NON-NLS-2$

        for (DQProperty property : object.getPropertiesByName().values()) {
            // Reads getUnit() for every property, so a property without a unit would throw here
            // before the listener is notified.
            DQLog.d("DQManager", //$NON-NLS-1$
                    "  " + property.getName() + " (" + (property.getUnit().canUpload ? "Available" : "NotAvailable") + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        if (listener != null)
            handler.post(new ObjectConnectedTask(this, object));
    }

    /**
     * @hide
     */
    void notifyError(DQError error) {
        if (listener != null)
            handler.post(new ErrorTask(this, error));
    }

    /**
     * @hide
     */
    void notifyObjectConnectionFailed(DQObject object, DQError error) {
        DQLog.e("DQManager", "DQObject (" + object.getObjectId() + ") failed connection (" + error.description + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if (listener != null)
            handler.post(new ConnectionFailNotifier(this, object, error));
    }

    /**
     * @hide
     */
    void notifyObjectDisconnected(DQObject object) {
        notifyObjectDisconnectedWithError(object, null);
    }

    /**
     * @hide
     */
    void notifyObjectDisconnectedWithError(DQObject object,
                                           DQError error) {
        // A non-null error is logged as an error; a plain disconnect is logged at debug level.
        if(error != null) {
            DQLog.e("DQManager", "onObjectDisonnected(): " + object.getObjectId() + " (" + error.description + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            DQLog.d("DQManager", "onObjectDisonnected(): " + object.getObjectId()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        for (DQProperty property : object.getPropertiesByName().values()) {
            DQLog.d("DQManager", //$NON-NLS-1$
                    "  " + property.getName() + " (" + (property.getUnit().canUpload ? "Available" : "NotAvailable") + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        if (listener != null)
            handler.post(new ObjectDisconnectedTask(this, object, error));
    }

    /**
     * @hide
     */
    void notifyObjectPropertiesUpdated(DQObject object) {
        DQLog.d("DQManager", "onObjectPropertiesUpdated(): " + object.getObjectId()); //$NON-NLS-1$ //$NON-NLS-2$

        for (DQProperty property : object.getPropertiesByName().values()) {
            DQLog.d("DQManager", //$NON-NLS-1$
                    "  " + property.getName() + " (" + (property.getUnit().canUpload ? "Available" : "NotAvailable") + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        if (listener != null)
            handler.post(new ManagerPropertiesUpdatedNotifier(this, object));
    }

    /**
     * @hide
     */
    void notifyObjectDataReceived(DQObject object, Map<DQProperty, List<DQData>> data) {
        // Every item of every property is logged before posting, even when no listener is set.
        for (DQProperty property : data.keySet()) {
            for (DQData entry : data.get(property)) {
                DQLog.d("DQManager", entry.getStringValue()); //$NON-NLS-1$
            }
        }
        if (listener != null)
            handler.post(new ManagerDataReceivedNotifier(this, object, data));
    }

    /**
     * @hide
     */
    void notifyFatalError(DQError error)
    {
        if (listener != null)
            handler.post(new FatalErrorTask(this, error));
    }

    /**
     * @hide
     */
    void notifyRequestCompleted(DQObject object, DQRequest request) {
        if (listener != null)
            handler.post(new ManagerRequestAckNotifier(this, request, object));
    }
}
