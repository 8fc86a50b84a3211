/*
 * Reads the SIM's country code from TelephonyManager, and falls back to "it" when the SIM state
 * reports that no card is inserted.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimCountryUtils {

    public static String getSimCountryCode(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso();
    }

    public static String getCountryOrDefault(Context context){
        return isSimPresent(context) ? getSimCountryCode(context) : "it";
    }

    /**
     * Any state other than SIM_STATE_ABSENT counts as present, including unknown or locked states.
     */
    public static boolean isSimPresent(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

}
