/*
 * Feeds source and frequency events through CarEvents and reads TunerHelper's formatted values
 * back: first for one band, then another, then DAB, whose station info payload is built by hand.
 * The default locale is fixed to US around the checks, so the numbers are formatted with a dot.
 */
package com.torlelor.uconnectmobile.toolbox;

import static org.junit.Assert.assertEquals;

import com.torlelor.uconnectmobile.dquiddevice.CarEvents;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tuner mirror: what the car box reports about the radio reaches TunerHelper through the
 * listeners it registers on the app's device.
 */
@RunWith(RobolectricTestRunner.class)
public class TunerHelperTest {

    /**
     * Writes a string as a two-byte big-endian length followed by its UTF-8 bytes, so "DAB+"
     * becomes 0, 4 and four bytes. Only the low 16 bits of the length are written, so strings must
     * stay under 65536 bytes.
     */
    private static void text(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.write(b.length >> 8);
        out.write(b.length);
        out.write(b, 0, b.length);
    }

    @Test
    public void frequencyFollowsTheBandAndDabShowsTheComponentName() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        // The finally block puts the previous locale back even when an assertion fails, so later
        // tests keep the JVM's default.
        try {
            checkTuner(TunerHelper.getInstance());
        } finally {
            Locale.setDefault(locale);
        }
    }

    private static void checkTuner(TunerHelper tuner) {

        CarEvents.send("AudioSource", (byte) 0, (byte) 2);
        CarEvents.send("RadioFrequency", (byte) 0, (byte) 1, (byte) 0x80, (byte) 0x84);
        assertEquals("98.44 MHz", tuner.getFrequency());

        CarEvents.send("AudioSource", (byte) 0, (byte) 1);
        CarEvents.send("RadioFrequency", (byte) 0, (byte) 0, (byte) 0x03, (byte) 0xE8);
        assertEquals("1000 KHz", tuner.getFrequency());

        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write(new byte[]{0, 1, 0, 0, 0, 2, 0, 3}, 0, 8);
        text(info, "DAB+");
        info.write(new byte[]{0, 0, 0, 3, 0x46, 0x50}, 0, 6);
        for (String s : new String[]{"12D", "ENS", "Ensemble", "STN", "Station", "Radio X", "Radio X long", "", "", ""}) {
            text(info, s);
        }
        // The source is switched to DAB before the station info arrives. The frequency then reads
        // "DAB", and the station name is the component's short name.
        CarEvents.send("AudioSource", (byte) 0, (byte) 3);
        CarEvents.send("DabStationInfo", info.toByteArray());
        assertEquals("Radio X", tuner.getStationInfo().componentShortName);
        assertEquals("Radio X", tuner.getStationName());
        assertEquals("DAB", tuner.getFrequency());
    }
}
