/*
 * Registers DotNetDateDeserializer with a Jackson ObjectMapper and checks how it reads
 * /Date(millis±hhmm)/ strings into a Calendar: the millisecond count sets the instant, and the
 * optional offset sets only the time zone.
 */
package com.selledor.ecodrive.net;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.Calendar;

import org.junit.Test;

public class DotNetDateDeserializerTest {

    private static Calendar parse(String json) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // A fresh mapper per call, with only this deserializer bound to Calendar.
        mapper.registerModule(new SimpleModule().addDeserializer(Calendar.class, new DotNetDateDeserializer()));
        return mapper.readValue(json, Calendar.class);
    }

    @Test
    public void offsetSetsTheZoneNotTheInstant() throws Exception {
        // +0200 and -0530 give zones GMT+02:00 and GMT-05:30 while the millis stay 1500000000000,
        // so the offset is never added to the time.
        Calendar plus = parse("\"/Date(1500000000000+0200)/\"");
        assertEquals(1500000000000L, plus.getTimeInMillis());
        assertEquals("GMT+02:00", plus.getTimeZone().getID());
        Calendar minus = parse("\"/Date(1500000000000-0530)/\"");
        assertEquals(1500000000000L, minus.getTimeInMillis());
        assertEquals("GMT-05:30", minus.getTimeZone().getID());
    }

    @Test
    public void noOffsetIsGmt() throws Exception {
        Calendar cal = parse("\"/Date(86400000)/\"");
        assertEquals(86400000L, cal.getTimeInMillis());
        assertEquals("GMT", cal.getTimeZone().getID());
    }

    @Test(expected = NumberFormatException.class)
    public void garbageFails() throws Exception {
        // Non-digit millis surface as a NumberFormatException from the parse.
        parse("\"/Date(abc)/\"");
    }
}
