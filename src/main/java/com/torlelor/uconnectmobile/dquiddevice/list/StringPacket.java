package com.torlelor.uconnectmobile.dquiddevice.list;

import com.torlelor.dquidmiddleware.utils.ByteUtils;

/**
 * Serializes a text into a buffer of at least 100 bytes.
 */

public class StringPacket {

    String text;                // Text

    public StringPacket(String text) {
        this.text = text;
    }

    /**
     * Return the byte buffer of the packet.
     * */
    public byte[] toBytes() {
        byte[] bText = ByteUtils.stringToByteArray(text);

        byte[] finalBuffer= new byte[Math.max(100, bText.length)];
        int index= 0;
        for(int i=0; i<bText.length;i++){
            finalBuffer[index]=bText[i];
            index++;
        }

        return finalBuffer;
    }
}
