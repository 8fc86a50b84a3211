/*
 * Serializable weather value of a temperature plus a part-of-day name and code, with equals and
 * hashCode built on all three fields so they stay consistent.
 */
package com.torlelor.uconnectmobile.model;

import java.io.Serializable;

public class WeatherInfo implements Serializable {

    private double temperature;

    private String partOfDay;
    private int partOfDayCode;

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WeatherInfo that = (WeatherInfo) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(that.temperature, temperature) != 0) return false;
        if (partOfDayCode != that.partOfDayCode) return false;
        return partOfDay != null ? partOfDay.equals(that.partOfDay) : that.partOfDay == null;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(temperature);
        // Folds the 64-bit pattern into 32 bits by XOR of its two halves; for 0.0 the bits are 0,
        // so this term is 0.
        result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + (partOfDay != null ? partOfDay.hashCode() : 0);
        result = 31 * result + partOfDayCode;
        return result;
    }

    @Override
    public String toString() {
        // Prints the part-of-day name and code next to each other with no separator.
        return "WeatherInfo{" +
                "temperature=" + temperature +
                ", partOfDay='" + partOfDay + "" + partOfDayCode +
                '}';
    }

    public void setPartOfDay(String partOfDay) {
        this.partOfDay = partOfDay;
    }

    public void setPartOfDayCode(int partOfDayCode) {
        this.partOfDayCode = partOfDayCode;
    }

}
