/*
 * Stores two values in the app's default SharedPreferences, looked up through the application
 * context on each call: a salt string and a "do not show again" flag for the background-location
 * prompt. Writes use apply, so they reach disk asynchronously but are seen at once by later reads
 * in the same process.
 */
package com.torlelor.uconnectmobile.support;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selledor.ecodrive.utils.ApplicationContextProvider;

public class AppPreferences {
    public static void setRandomSalt(String salt) {
        AppPreferences.getPreferences().edit()
                .putString("RANDOM_SALT_UUID_GENERATOR", salt)
                .apply();
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext());
    }

    public static String getRandomSalt() {
        // Returns an empty string when no salt has been stored yet.
        return getPreferences().getString("RANDOM_SALT_UUID_GENERATOR", "");
    }

    public static void setDoNotShowBackgroundLoc(boolean checked) {
        getPreferences().edit()
                .putBoolean("HAS_SELECTED_DO_NOT_SHOW_AGAIN_BACKGROUND_LOC", checked)
                .apply();
    }

    public static boolean isDoNotShowBackgroundLoc() {
        // Reads as false until the flag has been set.
        return getPreferences().getBoolean("HAS_SELECTED_DO_NOT_SHOW_AGAIN_BACKGROUND_LOC", false);
    }
}
