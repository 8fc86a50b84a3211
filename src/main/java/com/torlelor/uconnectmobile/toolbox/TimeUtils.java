/*
 * Static helpers that parse epoch-millisecond strings into Date objects, compute local-day
 * boundaries in the default time zone and calendar, and format a minute count for display.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.text.TextUtils;

import com.selledor.ecodrive.utils.MessageUtility;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * Null or empty input returns null. Non-numeric input is logged and also returns null, so
     * callers must handle a null Date.
     */
    public static Date parseDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        } else {
            try {
                return new Date(Long.parseLong(text));
            } catch (NumberFormatException e) {
                MessageUtility.printStackTrace(e);
                return null;
            }
        }
    }

    /**
     * Clears the time fields of the current moment, giving today's local midnight in epoch
     * milliseconds.
     */
    public static long getStartOfToday() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static long getStartOfTomorrow() {
        // This moves today's local midnight forward by one calendar day.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getStartOfToday());
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis();
    }

    /**
     * For example, "45" gives "45 min". For "125", hour is 2 and min is 5, which gives "2:05h"
     * with the minutes zero-padded. Any parse failure is logged and gives "".
     */
    public static String formatDuration(String minutes) {
        try {
            long total = Integer.valueOf(minutes);
            long hour = total/60;
            long min = total%60;

            String measure = total < 60 ? " min" : "h";
            String label = "";

            if(total < 60) {
                label = total + "";
            }
            else {
                label = hour + ":" + (min < 10 ? "0" + min : min);
            }

            return label + measure;
        }
        catch (Exception e) {
            MessageUtility.printStackTrace(e);
            return "";
        }
    }
}
