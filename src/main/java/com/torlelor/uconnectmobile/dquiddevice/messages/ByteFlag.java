/*
 * Reads the first byte as unsigned and sets flag to true only for 1, false for any other value; an
 * empty array throws.
 */
package com.torlelor.uconnectmobile.dquiddevice.messages;

public class ByteFlag {
    public byte[] data;
    public boolean flag;

    public ByteFlag(byte[] data) {
        this.data = data;
        switch (this.data[0] & 0xff) {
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
