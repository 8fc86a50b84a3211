/*
 * Checks that Waze minute counts format as minutes below an hour, as h:mm hours from 60 on, and as
 * empty text when not a number.
 */
package com.torlelor.uconnectmobile.toolbox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void formatsWazeMinutes() {
        assertEquals("45 min", TimeUtils.formatDuration("45"));
        assertEquals("1:00h", TimeUtils.formatDuration("60"));
        assertEquals("2:05h", TimeUtils.formatDuration("125"));
        assertEquals("", TimeUtils.formatDuration("soon"));
    }
}
