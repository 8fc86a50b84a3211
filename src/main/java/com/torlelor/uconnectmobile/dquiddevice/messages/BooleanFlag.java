/*
 * Reads the first two bytes as an unsigned value and sets flag to true only when that value is 1;
 * every other value gives false. The array itself is kept in data.
 */
package com.torlelor.uconnectmobile.dquiddevice.messages;

import com.torlelor.dquidmiddleware.utils.ByteUtils;

public class BooleanFlag {
    public byte[] data;
    public boolean flag;

    public BooleanFlag(byte[] data) {
        this.data = data;
        byte[] temp = new byte[2];
        // The array must hold at least two bytes, or arraycopy throws.
        System.arraycopy(this.data, 0, temp, 0, temp.length);
        int value = ByteUtils.twoByteArrToUint(temp);
        switch (value) {
            case 0:
                flag = false;
                break;
            case 1:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
    }
}
