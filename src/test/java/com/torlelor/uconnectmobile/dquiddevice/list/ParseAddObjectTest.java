/*
 * Builds AddObject messages byte by byte and checks that ParseAddObject reads each field back. The
 * message layout is a big-endian 16-bit list id, a 32-bit index, two UTF-8 texts each behind a
 * 16-bit byte count, and an optional container byte. The messages are wrapped in DquidPayload and
 * parsed, including ones cut short.
 */
package com.torlelor.uconnectmobile.dquiddevice.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import dralelix.sdk.core.events.DquidPayload;

public class ParseAddObjectTest {

    /**
     * Writes the byte count before the text. ByteArrayOutputStream.write(int) keeps only the low 8
     * bits, so the shifts give high byte then low byte.
     */
    private static void text(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.write(b.length >> 8);
        out.write(b.length);
        out.write(b, 0, b.length);
    }

    /** [u16 list id][u32 index][text identifier][text name][u8 isContainer] */
    private static ParseAddObject addObject(int listId, int index, String id, String name, int container) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(listId >> 8);
        out.write(listId);
        for (int shift = 24; shift >= 0; shift -= 8) {
            out.write(index >> shift);
        }
        text(out, id);
        text(out, name);
        // A negative flag leaves the byte out, so the message ends right after the name.
        if (container >= 0) {
            out.write(container);
        }
        return new ParseAddObject(new DquidPayload(out.toByteArray()));
    }

    @Test
    public void readsListIdIndexTextsAndContainerFlag() {
        // 70000 needs more than 16 bits, so all four index bytes count. The é takes two UTF-8
        // bytes, so the prefix counts bytes, not chars.
        ParseAddObject item = addObject(513, 70000, "Media|1|7", "Café Tacvba", 1);
        assertEquals(513, item.listId);
        assertEquals(70000, item.index);
        assertEquals("Media|1|7", item.text);
        assertEquals("Café Tacvba", item.name);
        assertTrue(item.isContainer);

        assertFalse(addObject(1, 0, "Media|1|8", "Song", 0).isContainer);
    }

    @Test
    public void truncatedMessageGivesShortTextsAndNoContainer() {
        ParseAddObject item = addObject(2, 3, "Media|2", "", -1);
        assertEquals("Media|2", item.text);
        assertEquals("", item.name);
        assertFalse(item.isContainer);

        byte[] cut = addObject(2, 3, "Media|2|folder", "x", 1).data;
        // Ten bytes hold 2 for the list id, 4 for the index and 2 for the id's length, leaving 2
        // text bytes. That yields "Me", with no name and no flag.
        byte[] shorter = new byte[10];
        System.arraycopy(cut, 0, shorter, 0, shorter.length);
        ParseAddObject clipped = new ParseAddObject(new DquidPayload(shorter));
        assertEquals("Me", clipped.text);
        assertEquals("", clipped.name);
        assertFalse(clipped.isContainer);
    }
}
