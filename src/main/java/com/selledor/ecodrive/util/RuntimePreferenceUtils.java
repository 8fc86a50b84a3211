package com.selledor.ecodrive.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper class per gestire le preference a livello di runtime.
 */

public class RuntimePreferenceUtils {

    public static void clearRememberMe(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "RuntimePreference", Context.MODE_PRIVATE);
        // apply writes in the background. Other keys in "RuntimePreference" are left as they are.
        preferences.edit().putBoolean("check_remember_me", false).apply();
    }
}
