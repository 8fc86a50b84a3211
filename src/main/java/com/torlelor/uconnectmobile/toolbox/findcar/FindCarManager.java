package com.torlelor.uconnectmobile.toolbox.findcar;

import android.content.Context;

import com.torlelor.uconnectmobile.toolbox.LocalStorage;

/**
 * Keeps the find-my-car storage for the on-board screen. The car position is saved on disconnect
 * (DraleLixControl.autoSaveCarLocation), which raises KEY_AUTOSAVE_ERROR until a fix is stored.
 */
public class FindCarManager {

    private static FindCarManager instance;

    private final LocalStorage storage;

    private FindCarManager(Context context) {
        storage = LocalStorage.createFindCarStorage(context.getApplicationContext());
    }

    public static synchronized FindCarManager getInstance(Context context) {
        if (instance == null) {
            instance = new FindCarManager(context);
        }
        return instance;
    }

    /**
     * The car is back: a save still pending from the last disconnect no longer counts as failed.
     */
    public void onVehicleConnected() {
        storage.setBoolean("KEY_AUTOSAVE_ERROR", false);
    }

    public void release() {
        synchronized (FindCarManager.class) {
            instance = null;
        }
    }
}
