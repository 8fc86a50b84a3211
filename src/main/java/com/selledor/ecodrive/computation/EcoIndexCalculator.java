/*
 * Averages journey eco indexes per calendar day over the most recent days, then rounds the mean of
 * those daily averages to an int.
 */
package com.selledor.ecodrive.computation;

import com.selledor.ecodrive.model.Journey;
import com.selledor.ecodrive.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class EcoIndexCalculator {

    /**
     * Walks the array from its last element backwards, so the array must be non-empty and ordered
     * with the newest journeys last and each day's journeys adjacent. A day change closes the
     * running group. After five closed days the loop stops, and the counter check drops the partly
     * summed sixth day. Example: indexes 60 (day B), then 75 and 80 (day A, newest) give daily
     * means 77.5 and 60; (137.5 / 2) + 0.5 = 69.25, which truncates to 69.
     */
    public static int computeEcoIndex(Journey[] journeys) {
        ArrayList<Double> indexes = new ArrayList<Double>();
        int numOfDays = 5;
        int counter = numOfDays;
        int sumIndex = 0;
        int samplenumber = 0;
        Calendar datePrec = journeys[journeys.length - 1].getStartTime();
        for (int i = journeys.length - 1; (i >= 0) && (counter >= 1); i--) {
            if (isSameDay(datePrec, journeys[i].getStartTime())) {
                sumIndex = sumIndex + journeys[i].getEcoIndex();
                samplenumber++;
            } else {
                // Casting before the division keeps the fraction: 155 / 2 = 77.5.
                double mIndex = (double) sumIndex / samplenumber;
                Utils.shortLong(" INDEX medio " + mIndex + " DATA " + datePrec.get(Calendar.MONTH) + datePrec.get(Calendar.MONTH) + datePrec.get(Calendar.DAY_OF_MONTH));
                datePrec = journeys[i].getStartTime();
                indexes.add(mIndex);
                counter--;
                sumIndex = journeys[i].getEcoIndex();
                samplenumber = 1;
            }
        }
        if (counter >= 1)
            indexes.add((double) sumIndex / samplenumber);
        return getEcoIndex(indexes);
    }

    private static int getEcoIndex(ArrayList<Double> list) {

        double index = 0.0;
        for (Double d : list) {
            index += d;
        }
        Utils.shortLong("Index " + index + " List size " + list.size());
        int i = (int) ((index / (double) (list.size())) + 0.5);
        return i;
    }

    /**
     * Compares only the year, month and day-of-month fields, so the time of day is ignored.
     */
    private static boolean isSameDay(Calendar c1, Calendar c2) {
        return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH));
    }
}
