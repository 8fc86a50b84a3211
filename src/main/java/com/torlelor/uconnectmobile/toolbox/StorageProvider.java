package com.torlelor.uconnectmobile.toolbox;

import com.torlelor.uconnectmobile.UConnectApp;

/**
 * The shared storages of the app: car levels and car info (written from the CAN signals, read by
 * the car screens) and the user's settings.
 */
public final class StorageProvider {

    private StorageProvider() {
    }

    public static LocalStorage carLevelsStorage() {
        return new LocalStorage(UConnectApp.getAppContext(), "CAR_LEVELS_STORAGE");
    }

    public static LocalStorage carInfoStorage() {
        return new LocalStorage(UConnectApp.getAppContext(), "CAR_INFO_STORAGE");
    }

    public static LocalStorage settingsStorage() {
        return new LocalStorage(UConnectApp.getAppContext(), "SETTINGS_STORAGE");
    }
}
