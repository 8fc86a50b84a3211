package com.selledor.ecodrive.utils;

import android.content.Context;

import b.b.a_2;

public class SecurePreferencesHelper {
    public static final String APP_PREFERENCES = "app_preferences";
    private static SecurePreferencesHelper securePreferencesHelper;

    private a_2 securePreferences;

    private SecurePreferencesHelper() {}

    public static synchronized SecurePreferencesHelper getInstance() {
        if (securePreferencesHelper == null) {
            securePreferencesHelper = new SecurePreferencesHelper();
        }
        return securePreferencesHelper;
    }

    /**
     * Built once on first use from the application context, the key from EcodriveKeysHelper and
     * the "app_preferences" name, then reused.
     */
    public a_2 getSecurePreferences() {
        if (securePreferences == null) {
            Context context = ApplicationContextProvider.getContext();
            securePreferences = new a_2(context, EcodriveKeysHelper.getInstance(context).stringUrlsEcoDrive(), APP_PREFERENCES);
        }

        return securePreferences;
    }

    /**
     * Each setter opens its own editor and writes a single key with apply.
     */
    public void setSAMLUserFirstName(String userFirstName) {
        a_2.b_2 editor = getSecurePreferences().edit();
        editor.putString("userFirstName", userFirstName);
        editor.apply();
    }

    public void setSAMLUserLastName(String userLastName) {
        a_2.b_2 editor = getSecurePreferences().edit();
        editor.putString("userLastName", userLastName);
        editor.apply();
    }
}
