/*
 * Persists a three-state fader status for each device MAC address in the default
 * SharedPreferences, using the MAC itself as the key. ENABLED is stored as 1, DISABLED as 0, and
 * UNKNOWN as the absence of the key; reading maps these back, so a set followed by a get returns
 * the same status. The lazily created single instance holds no state of its own.
 */
package com.torlelor.uconnectmobile.support;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.selledor.ecodrive.utils.ApplicationContextProvider;

public class FaderSettings {

    private static FaderSettings instance;

    private FaderSettings() {
    }

    public static FaderSettings getInstance() {
        if (instance == null) {
            instance = new FaderSettings();
        }
        return instance;
    }

    public DraleLixControl.FaderStatus getFaderStatusForMac(String mac) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext());
        // A missing key reads as -1 and stays UNKNOWN; any positive stored value, not only 1,
        // counts as ENABLED, and any negative one as UNKNOWN.
        int value = sharedPref.getInt(mac, -1);
        DraleLixControl.FaderStatus enumValue = DraleLixControl.FaderStatus.UNKNOWN;
        if(value == 0)
            enumValue = DraleLixControl.FaderStatus.DISABLED;
        if(value > 0)
            enumValue = DraleLixControl.FaderStatus.ENABLED;
        AppLogger.logDebug("FaderSettings", "getFaderStatusForMac - faderstatus for mac " + mac + " is " + enumValue.toString());
        return enumValue;
    }

    public void setFaderStatusForMac(String mac, DraleLixControl.FaderStatus status) {
        // Null or empty MACs are ignored and nothing is written.
        if(mac == null || mac.length() == 0)
            return;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationContextProvider.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        // status must be non-null, since switching on a null enum throws NullPointerException.
        switch (status) {
            case UNKNOWN:
                // UNKNOWN removes the key rather than storing a value, so a later read falls back
                // to -1.
                editor.remove(mac);
                AppLogger.logDebug("FaderSettings", "setFaderStatusForMac - faderstatus for mac " + mac + " set to UNKNOWN");
                break;
            case ENABLED:
                editor.putInt(mac, 1);
                AppLogger.logDebug("FaderSettings", "setFaderStatusForMac - faderstatus for mac " + mac + " set to ENABLED");
                break;
            case DISABLED:
                editor.putInt(mac, 0);
                AppLogger.logDebug("FaderSettings", "setFaderStatusForMac - faderstatus for mac " + mac + " set to DISABLED");
                break;
            default:
                break;
        }
        editor.apply();
    }
}
