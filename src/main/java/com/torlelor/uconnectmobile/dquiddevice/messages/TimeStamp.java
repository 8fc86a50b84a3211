/*
 * Takes hours, minutes and seconds from the first three bytes, read as signed values, and converts
 * them to whole milliseconds; the fourth byte is read but not used.
 */
package com.torlelor.uconnectmobile.dquiddevice.messages;

/**
 * Time position read from the bytes hours, minutes and seconds.
 */
public class TimeStamp {
    public byte[] data;
    public int hours;
    public int minutes;
    public int seconds;

    public TimeStamp(byte[] data) {
        this.data = data;
        hours = this.data[0];
        minutes = this.data[1];
        seconds = this.data[2];
        byte centiseconds = this.data[3];
    }

    public long toMillis() {
        // E.g. 1, 2 and 3 give (3600 + 120 + 3) * 1000 = 3723000.
        return (hours * 3600 + minutes * 60 + seconds) *  1000;
    }

}
