/*
 * Sets up process-wide state when the application starts: a static application context, a
 * Bluetooth broadcast receiver, the Configuration environment chosen from FeatureFlags, and
 * activity lifecycle callbacks. The callbacks track the resumed activity and a foreground flag. On
 * each resume outside the splash screen they ask DraleLixControl to connect when it is not
 * connected and BluetoothReceiver reports a stored connection. onTerminate disconnects the device
 * and unbinds its service connection if one was set.
 */
package com.torlelor.uconnectmobile;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.torlelor.dquidmiddleware.DralelixDevice;
import com.torlelor.uconnectmobile.bluetooth.BluetoothReceiver;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.selledor.ecodrive.enums.Environments;
import com.selledor.ecodrive.utils.ApplicationContextProvider;
import com.selledor.ecodrive.utils.Configuration;

import io.fabric.sdk.android.Fabric;

public class UConnectApp extends MultiDexApplication {

    /**
     * Static so that the static unregisterBtReceiver can reach it without an instance.
     */
    private static BluetoothReceiver btStateReceiver;
    private static Context appContext;
    /**
     * volatile makes each write from the lifecycle callbacks visible to readers on any thread.
     */
    public static volatile boolean isAppInForeground;
    public static ServiceConnection dralelixServiceConnection;

    /**
     * Returns null until onCreate has set it.
     */
    public static Context getAppContext() {
        return appContext;
    }
    /**
     * Set on every resume and cleared only when that same activity is destroyed, so it can still
     * hold a paused or stopped activity.
     */
    public static Activity currentActivity;

    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            AppLogger.logDebug("ACTIVITY", "started: " + activity.getClass());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
            // True from resume to pause; switching activities pauses the old one before the new
            // one resumes, so it briefly reads false.
            isAppInForeground = true;

            AppLogger.logDebug("ACTIVITY", "resumed: " + activity.getClass());

            // Resuming the splash screen never starts a connection attempt.
            if (activity instanceof SplashScreen) return;

            // Connects only when not already connected and BluetoothReceiver has a stored
            // connected state for this context.
            if (!DraleLixControl.getInstance().isConnected()
                    && BluetoothReceiver.isConnectedPersisted(appContext)) {
                AppLogger.logDebug("ACTIVITY", "connecting to dralelix ");
                DraleLixControl.getInstance().connect();
            } else {
                AppLogger.logDebug("ACTIVITY", "already connected. nothing to do ");
            }

        }

        @Override
        public void onActivityPaused(Activity activity) {
            AppLogger.logDebug("ACTIVITY", "paused: " + activity.getClass());
            isAppInForeground = false;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            AppLogger.logDebug("ACTIVITY", "stopped: " + activity.getClass());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            AppLogger.logDebug("ACTIVITY", "destroyed: " + activity.getClass());
            // Clears the reference only when the destroyed activity is the one last resumed, since
            // a later resume may have replaced it.
            if(activity==currentActivity){
                currentActivity = null;
            }
        }
    };

    private void registerBtReceiver() {
        AppLogger.logDebug( "PandaUconnect", "registering bt receiver" );
        IntentFilter intentFilter = new IntentFilter();
        // Covers device link, bonding, A2DP profile and adapter on/off changes, all delivered to
        // the one BluetoothReceiver.
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_UUID);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        btStateReceiver = new BluetoothReceiver();
        // Registered on the application context, so it lives with the process rather than any
        // activity.
        getAppContext().registerReceiver(btStateReceiver, intentFilter);
    }

    public static void unregisterBtReceiver() {
        AppLogger.logDebug( "PandaUconnect", "unregistering bt receiver" );
        // Null only when registerBtReceiver never ran.
        if ( btStateReceiver != null ) {
            getAppContext().unregisterReceiver(btStateReceiver);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before classes from secondary dex files are loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        AppLogger.logDebug( "PandaUconnect", "onTerminate" );
        super.onCreate();
        // PROD_MODE follows the same FeatureFlags value that picks the environment below.
        DralelixDevice.PROD_MODE = FeatureFlags.enabledFlag;

        // Must be set before registerBtReceiver and ApplicationContextProvider.setContext, which
        // both read getAppContext().
        appContext = this;

        registerBtReceiver();

        ApplicationContextProvider.setContext(getAppContext());

        if (FeatureFlags.enabledFlag) {
            Configuration.getInstance().setEnvironment(Environments.ENV_PROD); // to point to prod environment in prod build
        }else {
            Configuration.getInstance().setEnvironment(Environments.ENV_PREPROD); // to point to preprod environment otherwise
        }
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        // eco:Drive's own tracking of the resumed activity (its logout finishes that activity).
        registerActivityLifecycleCallbacks(ApplicationContextProvider.applicationEventListener);

        if ( FeatureFlags.disabledFlag ) {
            Fabric.with(this, new Crashlytics(), new Answers());
        }
    }

    @Override
    public void onTerminate() {
        AppLogger.logDebug( "PandaUconnect", "onTerminate" );
        // The platform calls onTerminate only in emulated process environments; on real devices
        // the process is killed without it.
        DraleLixControl.getInstance().disconnect();
        if (dralelixServiceConnection != null){
            getAppContext().unbindService(dralelixServiceConnection);
        }
        super.onTerminate();
    }
}
