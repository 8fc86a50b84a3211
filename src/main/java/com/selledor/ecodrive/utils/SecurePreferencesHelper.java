/*
 * Lazily creates a single SecurePreferences store named APP_PREFERENCES, built from the
 * application context and the string returned by EcodriveKeysHelper's stringUrlsEcoDrive. Every
 * setter goes through getSecurePreferences, so the store is opened on first use. Changes are
 * written with apply, which returns before they reach storage.
 */
package com.selledor.ecodrive.utils;

import android.content.Context;

import com.securepreferences.SecurePreferences;

public class SecurePreferencesHelper {
    public static final String APP_PREFERENCES = "app_preferences";
    private static SecurePreferencesHelper securePreferencesHelper;

    private SecurePreferences securePreferences;

    private SecurePreferencesHelper() {}

    public static synchronized SecurePreferencesHelper getInstance() {
        if (securePreferencesHelper == null) {
            securePreferencesHelper = new SecurePreferencesHelper();
        }
        return securePreferencesHelper;
    }

    public SecurePreferences getSecurePreferences() {
        if (securePreferences == null) {
            Context context = ApplicationContextProvider.getContext();
            // Opens the file only once, so a later change in the key string has no effect until
            // the process restarts.
            securePreferences = new SecurePreferences(context, EcodriveKeysHelper.getInstance(context).stringUrlsEcoDrive(), APP_PREFERENCES);
        }

        return securePreferences;
    }

    /**
     * Stored under the key "userFirstName"; readers must use the same key.
     */
    public void setSAMLUserFirstName(String userFirstName) {
        SecurePreferences.Editor editor = getSecurePreferences().edit();
        editor.putString("userFirstName", userFirstName);
        editor.apply();
    }

    public void setSAMLUserLastName(String userLastName) {
        SecurePreferences.Editor editor = getSecurePreferences().edit();
        editor.putString("userLastName", userLastName);
        editor.apply();
    }
}
