/*
 * Keeps the array and decodes its first two bytes as an unsigned length; that length is never
 * checked against the array's actual size.
 */
package com.torlelor.uconnectmobile.dquiddevice.messages;

import com.torlelor.dquidmiddleware.utils.ByteUtils;

/**
 * Block whose first 2 bytes hold its unsigned length.
 */
public class LengthPrefixedBlock {
    public byte[] data;
    public int length;

    public LengthPrefixedBlock(byte[] data) {
        this.data = data;
        byte[] temp = new byte[2];
        System.arraycopy(this.data, 0, temp, 0, temp.length);
        length = ByteUtils.twoByteArrToUint(temp);
    }
}
