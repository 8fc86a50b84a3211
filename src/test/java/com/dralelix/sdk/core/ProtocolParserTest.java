/*
 * Round-trips packets through ProtocolParser with both a pass-through and an AES cipher. The tests
 * encode data and command packets, find the packet start in a receive buffer that has noise in
 * front, check completeness, checksum and flags, and decode the payloads. A frame is a start byte
 * 0xFE, a flags byte, a two-byte length and the payload, closed by a one-byte checksum.
 */
package com.dralelix.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.dralelix.sdk.utils.ByteUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtocolParserTest {

    private final ProtocolParser parser = new ProtocolParser();

    private static Map<Short, List<Byte>> payload(int id, Byte... data) {
        Map<Short, List<Byte>> map = new HashMap<>();
        map.put((short) id, Arrays.asList(data));
        return map;
    }

    /** Puts the packet in a receive buffer and takes it out the way the driver does. */
    private byte[] receive(byte[] packet, Crypter cipher) {
        GNOCCA buffer = new GNOCCA();
        // skipToPacketStart must drop these two noise bytes ahead of the packet.
        buffer.put(new byte[] {0x11, 0x22});
        buffer.put(packet);
        ProtocolParser.skipToPacketStart(buffer);
        assertTrue(parser.isPacketComplete(buffer, cipher));
        // With AES the length taken counts the padded cipher block, not the plain length kept in
        // the header.
        return buffer.take(parser.getPacketLength(buffer.get(4), cipher));
    }

    @Test
    public void dataPacketFramingAndChecksumBothWays() {
        byte[] packet = ByteUtils.getPrimitiveArray(parser.encodeDataPackets(payload(0x0102, (byte) 7, (byte) 9), new PassthroughCipher(), true));
        // SOP, version | publish | response, length 5 (id, len, 2 data bytes), checksum = sum
        assertArrayEquals(new byte[] {(byte) 0xFE, 0x53, 0, 5, 1, 2, 2, 7, 9, (byte) (0xFE + 0x53 + 5 + 1 + 2 + 2 + 7 + 9)}, packet);

        byte[] received = receive(packet, new PassthroughCipher());
        assertTrue(parser.isPacketValid(received));
        assertTrue(parser.isResponsePacket(received));
        SparseArray<List<byte[]>> decoded = parser.decodePayloads(received, new PassthroughCipher());
        assertArrayEquals(new byte[] {7, 9}, decoded.get(0x0102).get(0));

        // Byte 6 is the entry's data length; changing it from 2 to 3 breaks the checksum.
        received[6] = 3;
        assertFalse(parser.isPacketValid(received));
        // The ack built for a packet must itself pass the checksum test.
        assertTrue(parser.isAckPacket(parser.createAckPacket(packet)));
        assertTrue(parser.isPacketValid(parser.createAckPacket(packet)));
    }

    @Test
    public void packetSplitRightAfterItsStartByte() {
        byte[] packet = ByteUtils.getPrimitiveArray(parser.encodeDataPackets(payload(0x0102, (byte) 7, (byte) 9), new PassthroughCipher(), false));
        GNOCCA buffer = new GNOCCA();
        // the first read ends with the packet's SOP, the second brings the rest
        buffer.put(new byte[] {0x11, packet[0]});
        ProtocolParser.skipToPacketStart(buffer);
        // With only the start byte in hand the header is still missing, so the packet is not
        // complete.
        assertFalse(parser.isPacketComplete(buffer, new PassthroughCipher()));
        buffer.put(Arrays.copyOfRange(packet, 1, packet.length));
        // The buffer already begins at the start byte, so this second skip must leave it where it
        // is.
        ProtocolParser.skipToPacketStart(buffer);
        assertTrue(parser.isPacketComplete(buffer, new PassthroughCipher()));
        byte[] received = buffer.take(parser.getPacketLength(buffer.get(4), new PassthroughCipher()));
        assertArrayEquals(packet, received);
    }

    @Test
    public void encryptedFlagWithAesCipher() {
        Crypter aes = new AesCipher(new byte[16], new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16});
        // The same two ids are encoded once plain and once encrypted; the flags differ only by bit
        // 0x04.
        byte[] plain = ByteUtils.getPrimitiveArray(parser.encodeCommandPackets(new short[] {0x0010, 0x0011}, (byte) 1, new PassthroughCipher(), false));
        byte[] packet = ByteUtils.getPrimitiveArray(parser.encodeCommandPackets(new short[] {0x0010, 0x0011}, (byte) 1, aes, false));
        assertEquals(0x50, plain[1]);
        assertEquals(0x54, packet[1]);
        // the header keeps the plain length (6); the payload on the wire is one AES block
        assertEquals(6, packet[3]);
        // Four header bytes, one 16-byte block for the 6 payload bytes and one checksum byte make
        // 21.
        assertEquals(4 + 16 + 1, packet.length);
        assertFalse(Arrays.equals(Arrays.copyOfRange(plain, 4, 10), Arrays.copyOfRange(packet, 4, 10)));

        byte[] received = receive(packet, aes);
        assertTrue(parser.isPacketValid(received));
        // Each command entry is the command byte, then the id high byte first: 1, 0x0010, 1,
        // 0x0011. Bytes past the sixth are padding.
        assertArrayEquals(new byte[] {1, 0, 0x10, 1, 0, 0x11}, Arrays.copyOf(aes.decrypt(Arrays.copyOfRange(received, 4, 20)), 6));

        byte[] data = ByteUtils.getPrimitiveArray(parser.encodeDataPackets(payload(0x0020, (byte) 0x2A), aes, false));
        assertArrayEquals(new byte[] {0x2A}, parser.decodePayloads(receive(data, aes), aes).get(0x0020).get(0));
    }
}
