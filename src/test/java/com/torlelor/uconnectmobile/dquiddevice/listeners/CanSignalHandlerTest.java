/*
 * Checks that CanSignalHandler.decodeValue picks its reading of the four value bytes by signal id,
 * and returns 0 for an unknown id.
 */
package com.torlelor.uconnectmobile.dquiddevice.listeners;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CanSignalHandlerTest {

    /** RealTimeCANData carries the value left-aligned in 4 bytes. */
    @Test
    public void decodesEachSignalFromItsBytes() {
        assertEquals(40f, CanSignalHandler.decodeValue(16640, new byte[]{(byte) 160, 0, 0, 0}), 0);
        // Only the first byte counts here; the trailing 9s are ignored.
        assertEquals(255f, CanSignalHandler.decodeValue(266, new byte[]{(byte) 255, 9, 9, 9}), 0);
        assertEquals(50f, CanSignalHandler.decodeValue(1537, new byte[]{0x03, 0x2F, 0, 0}), 0);
        assertEquals(1200f, CanSignalHandler.decodeValue(7424, new byte[]{0x04, (byte) 0xB0, 0, 0}), 0);
        // 0x0001E240 is 123456, so all four bytes are read big-endian.
        assertEquals(123456f, CanSignalHandler.decodeValue(16134, new byte[]{0, 1, (byte) 0xE2, 0x40}), 0);
        assertEquals(0f, CanSignalHandler.decodeValue(999, new byte[]{1, 2, 3, 4}), 0);
    }
}
