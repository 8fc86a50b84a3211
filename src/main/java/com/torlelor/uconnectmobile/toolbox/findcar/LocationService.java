package com.torlelor.uconnectmobile.toolbox.findcar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the saved car positions.
 */
public final class LocationService {

    private LocationService() {
    }

    /**
     * Now, in the form FindMyCarActivity shows and stores under KEY_SAVED_DATE.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yy/MM/dd - HH:mm", Locale.getDefault()).format(new Date());
    }
}
