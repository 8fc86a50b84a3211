/*
 * Converts a metric value to US or UK units according to the type code; any other region returns
 * the input unchanged.
 */
package com.selledor.ecodrive.computation;

/**
 * Basic conversion class
 */
public class MeasureConverter {

    public static int VOLUME = 1;
    public static int DISTANCE = 0;
    public static int EFFICIENCY = 2;
    public static int MASS = 3;

    private final static double US_GALLON = 3.785;
    private final static double UK_GALLON = 4.546;
    private final static double ONE_MILE = 1.609;
    private final static double ONE_LB = 0.453;
    private final static String UK_CODE = "UK";
    private final static String US_CODE = "US";

    /**
     * Each division turns a metric amount into the larger imperial unit: 100 km / 1.609 gives
     * about 62.15 miles, and 10 L / 3.785 gives about 2.64 US gallons. Efficiency is multiplied by
     * a factor instead. region must be non-null, and a type outside the four codes leaves the
     * value unchanged.
     */
    public static double convert(String region, double input, int type) {
        if (region.equals(US_CODE)) {
            if (type == DISTANCE) {
                input = input / ONE_MILE;
            } else if (type == VOLUME) {
                input = input / US_GALLON;
            } else if (type == EFFICIENCY) {
                //km/L -> MPG
                input = input * 2.3523927905531385;
            } else if (type == MASS) {
                input = input / ONE_LB;
            }

        }
        // UK differs from US only in the gallon size and the efficiency factor; distance and mass
        // use the same divisors.
        if (region.equals(UK_CODE)) {
            if (type == DISTANCE) {
                input = input / ONE_MILE;
            } else if (type == VOLUME) {
                input = input / UK_GALLON;
            } else if (type == EFFICIENCY) {
                input = input * 2.8253573648228714;
            } else if (type == MASS) {
                input = input / ONE_LB;
            }
        }
        return input;
    }


}
