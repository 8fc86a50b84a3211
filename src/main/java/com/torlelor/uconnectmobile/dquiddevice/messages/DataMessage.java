/*
 * Reads a two-byte length after the id header, then copies that many bytes into payload and leaves
 * offset just past them.
 */
package com.torlelor.uconnectmobile.dquiddevice.messages;

import com.torlelor.dquidmiddleware.utils.ByteUtils;

/**
 * Message carrying a length-prefixed payload after the header.
 */
public class DataMessage extends MessageBase {
    public int length;
    public byte[] payload;

    public DataMessage(byte[] data) {
        super(data);
        length = ByteUtils.twoByteArrToUint(data, offset);
        offset +=2;

        payload = new byte[length];
        // A length of 0 gives an empty payload; a length running past the array's end makes
        // arraycopy throw.
        System.arraycopy(data, offset, payload, 0, length);
        offset += length;
    }
}
