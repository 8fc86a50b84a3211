/*
 * Formats distances and gives unit labels, using unit codes where 1 means kilometres or degrees
 * Celsius and 2 means miles or degrees Fahrenheit. formatValue converts a value with
 * convertDistance, cuts off the fraction, and adds the label from getDistanceUnit.
 * convertTemperature converts between the two temperature scales in the same way. Labels come from
 * the app's string resources.
 */
package com.torlelor.uconnectmobile.toolbox;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;

import java.text.NumberFormat;

public class UnitFormatter {

    /**
     * The int cast drops the fraction, so 12.9 shows as "12" plus the label. A negative input is
     * not converted, and naString replaces the number.
     */
    public static String formatValue(int uCUnit, int draleLixUNit, final double value, String naString) {
        int distance = (int) UnitFormatter.convertDistance(value, draleLixUNit, uCUnit);
        return ( distance >= 0 ? NumberFormat.getInstance().format(distance) : naString )
                + " " + UnitFormatter.getDistanceUnit(uCUnit);
    }

    /**
     * Any code other than 1 or 2 returns an empty string.
     */
    public static String getTemperatureUnit(final int type) {
        String name = "";
        switch(type){
            case 1:
                name = UConnectApp.getAppContext().getString(R.string.value_degrees_celcius);
                break;
            case 2:
                name = UConnectApp.getAppContext().getString(R.string.value_degrees_fahrenheit);
                break;
        }

        return name;
    }

    /**
     * Any code other than 1 or 2 returns an empty string, so formatValue then ends with a trailing
     * space.
     */
    public static String getDistanceUnit(final int type) {
        String name = "";

        switch(type){
            case 1:
                name = UConnectApp.getAppContext().getString(R.string.settings_units_km);
                break;
            case 2:
                name = UConnectApp.getAppContext().getString(R.string.settings_units_mi);
                break;
        }

        return name;
    }

    /**
     * Negative values and matching units are returned unchanged. Target 2 multiplies, so 100 gives
     * about 62.14. Target 1 divides, so 62.1371192 gives 100. Any other target code returns the
     * input.
     */
    public static double convertDistance(final double valueInKilometers, int draleLixUnit, int uCUnit) {
        double value = valueInKilometers;

        if(valueInKilometers >= 0 && draleLixUnit != uCUnit) {
            switch(uCUnit){
                case 1:
                    value = value / 0.621371192;
                    break;
                case 2:
                    value = value * 0.621371192;
                    break;
            }
        }

        return value;
    }

    /**
     * The input is in draleLixUnit's scale. For example, 212 with target
     * 1 gives 100, and 100 with target 2 gives 212. Negative values are converted too.
     */
    public static double convertTemperature(final double temperature, int draleLixUnit, int uCUnit){
        double value = temperature;

        // A target code other than 1 or 2, or a source already in the target unit, returns the
        // input unchanged.
        switch(uCUnit){
            case 1:
                if(draleLixUnit != 1)
                    value = (temperature - 32.0) * 5.0 / 9.0;
                break;
            case 2:
                if(draleLixUnit != 2)
                    value = temperature * 9.0 / 5.0 + 32.0;
                break;
        }

        return value;
    }
}
