/*
 * Single shared bridge to the Waze SDK. It hands the SDK a Messenger whose handler decodes
 * incoming messages and calls this manager's listener methods. Each of those methods caches the
 * latest value, updates the guidance flag and forwards the value to one weakly held listener, and
 * the getters let a newly created view restore that state. The searching flag records that a
 * connect has been issued, so later requests reuse the session instead of reconnecting.
 */
package com.torlelor.uconnectmobile.waze;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Messenger;

import com.torlelor.uconnectmobile.SplashScreen;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.NavigationAppHelper;

import java.lang.ref.WeakReference;

import sdk.navigation.waze.WazeClient;

public class WazeManager implements WazeListener {
    /**
     * Held weakly, so a registered view can be collected without unregistering; each forward
     * checks that the referent still exists. Only one listener is kept.
     */
    private WeakReference<WazeListener> listener;
    private int instruction;
    private String instructionExit;
    private String distance;
    private String eta;
    private static WazeManager instance;
    /**
     * The application context is used so the singleton never keeps an activity alive; it is read
     * once, when the instance is created.
     */
    private final Context appContext = UConnectApp.getAppContext();
    private PendingIntent pendingIntent;
    /**
     * The handler points back at this manager, so SDK messages arrive here and are cached before
     * they are forwarded.
     */
    private Messenger messenger = new Messenger(new WazeMessageHandler(this));
    /**
     * Set by any ETA, distance or exit update and by any instruction other than NONE; cleared by a
     * NONE instruction or a disconnect.
     */
    private boolean guidanceActive = false;
    /**
     * True once connect has been called; cleared by terminateSdk and by a disconnect callback.
     */
    private boolean searching = false;
    private boolean connected = false;
    private WazeManager() {
    }

    public static WazeManager getInstance() {
        if (instance == null) {
            instance = new WazeManager();
        }
        return instance;
    }

    public void setListener(WazeListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        AppLogger.logDebug("WAZE", "onConnectionStatusUpdate[" + connected + "]");
        this.connected = connected;

        // On disconnect the SDK session is closed and every cached value is reset, so hasGuidance
        // and the getters report no route until new updates arrive.
        if (!connected){
            WazeClient.getInstance().disconnect();
            searching = false;
            this.eta = "";
            this.instruction = 0;
            this.instructionExit = "";
            distance = "";
            guidanceActive = false;
        }

        if (listener != null && listener.get() != null) {
            listener.get().onConnectionChanged(connected);
        }
    }

    @Override
    public void onEtaChanged(String eta) {
        AppLogger.logDebug("WAZE", "onETAUpdate[" + eta + "]");
        this.eta = eta;
        this.guidanceActive = true;
        if (listener != null && listener.get() != null) {
            listener.get().onEtaChanged(eta);
        }
    }

    public void searchDestination(String destination) {
        AppLogger.logDebug("WAZE", "Searching: "+destination);
        // The first call connects with the destination. While searching is set, later calls only
        // send a new search to the existing session.
        if (!searching) {
            searching = true;
            Intent notifyIntent = new Intent(appContext, SplashScreen.class);
            notifyIntent.setAction("android.intent.action.MAIN");
            notifyIntent.addCategory("android.intent.category.LAUNCHER");
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The pending intent reopens the launcher splash screen; FLAG_UPDATE_CURRENT updates
            // any existing pending intent with the same request code instead of creating another
            // one.
            pendingIntent = PendingIntent.getActivities(appContext, 1071, new Intent[]{notifyIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
            WazeClient.getInstance().connect(appContext, messenger, pendingIntent, -1, -1, destination);
            AppLogger.logDebug("WAZE", "Waze version: " + WazeClient.getInstance().getWazeVersion(appContext));
        }else{
            WazeClient.getInstance().search(destination);
        }
    }

    @Override
    public void onDirectionSideChanged(boolean directionOnLeft) {
        AppLogger.logDebug("WAZE", "onDirectionSideUpdate[" + directionOnLeft + "]");
        if (listener != null && listener.get() != null) {
            listener.get().onDirectionSideChanged(directionOnLeft);
        }
    }

    @Override
    public void onDistanceChanged(String distance) {
        AppLogger.logDebug("WAZE", "onDistanceUpdate[" + distance + "]");
        this.distance = distance;
        this.guidanceActive = true;
        if (listener != null && listener.get() != null) {
            listener.get().onDistanceChanged(distance);
        }
    }

    @Override
    public void onInstructionChanged(int instruction) {
        AppLogger.logDebug("WAZE", "onInstructionUpdate[" + instruction + "]");
        this.instruction = instruction;
        // Only the NONE instruction clears guidance. The comparison uses the enum ordinal because
        // the handler delivers instructions as integers.
        this.guidanceActive = instruction != WazeClient.Instruction.NAV_INSTR_NONE.ordinal();
        if (listener != null && listener.get() != null) {
            listener.get().onInstructionChanged(instruction);
        }
    }

    @Override
    public void onInstructionExitChanged(String instruction_Exit) {
        AppLogger.logDebug("WAZE", "onInstructionExitUpdate[" + instruction_Exit + "]");
        this.instructionExit = instruction_Exit;
        this.guidanceActive = true;
        if (listener != null && listener.get() != null) {
            listener.get().onInstructionExitChanged(instruction_Exit);
        }
    }

    public int getInstruction() {
        return instruction;
    }

    public String getInstructionExit() {
        return instructionExit;
    }

    public String getDistance() {
        return distance;
    }

    public String getEta() {
        return eta;
    }

    public boolean hasGuidance() {
        return guidanceActive;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The check is by package name, so this can be true while isConnected is false.
     */
    public boolean isInstalled() {
        return NavigationAppHelper.isAppInstalled("com.waze", appContext);
    }

    public void release() {
        terminateSdk();
    }

    public void openWazeInStore() {

        // Tries the store app's market link first and falls back to the web listing when no
        // activity handles it.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.waze"));
            // NEW_TASK is required because the application context, not an activity, starts the
            // intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.logError("WAZE", e.getMessage());
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.waze"));
            // started from the application context, so a new task is required
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }


    }

    /**
     * Closes the session and clears searching only; the cached values and connected stay until a
     * disconnect callback arrives.
     */
    public void terminateSdk() {
        AppLogger.logDebug("WAZE", "Terminate SDK");
        WazeClient.getInstance().disconnect();
        searching = false;
    }

    public void startNavigation(Activity activity) {
        // A live session is brought to the front. Otherwise it connects with an empty destination
        // and sets searching, so a later searchDestination sends a search instead of reconnecting.
        if (searching && isConnected()) {
            WazeClient.getInstance().showNavigation();
        } else {
            Intent notifyIntent = new Intent(appContext, SplashScreen.class);
            notifyIntent.setAction("android.intent.action.MAIN");
            notifyIntent.addCategory("android.intent.category.LAUNCHER");
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivities(activity, 1071, new Intent[]{notifyIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
            WazeClient.getInstance().connect(appContext, messenger, pendingIntent, -1, -1, "");
            searching = true;
        }

    }
}
