/*
 * Base of the list message parsers: holds the payload bytes and reads the unsigned 2-byte list id
 * at offset 0. readString decodes a 2-byte length followed by that many UTF-8 bytes.
 */
package com.torlelor.uconnectmobile.dquiddevice.list;

import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.dquidmiddleware.utils.DecodedString;

import dralelix.sdk.core.events.DquidPayload;

import java.nio.charset.Charset;

public abstract class ParseObject {

    public int listId;
    public byte[] data;

    public ParseObject(DquidPayload payload) {

        this.data = payload.getData();
        readListId();

    }

    private void readListId() {

        byte[] id = new byte[2];

        // The payload needs at least 2 bytes, or arraycopy throws.
        System.arraycopy(data, 0, id, 0, 2);
        listId = ByteUtils.twoByteArrToUint(id);
    }

    public DecodedString readString(int pointer) {

        //length
        byte[] size = new byte[2];
        // With no room for the length field, it returns length 0 and empty text instead of
        // throwing.
        if (pointer < 0 || pointer > data.length - size.length) {
            return new DecodedString(0, "");
        }
        System.arraycopy(data, pointer, size, 0, 2);
        int lenght = ByteUtils.twoByteArrToUint(size);

        pointer += size.length;
        // Clamped to the bytes that remain: with 10 bytes, pointer 6 and a declared length of 5,
        // only 2 bytes are read and the returned length is 2.
        lenght = Math.max(0, Math.min(lenght, data.length - pointer));
        byte[] tmp = new byte[lenght];
        for (int i = 0; i < lenght; i++) {
            tmp[i] = data[i + pointer];
        }

        Charset charset = Charset.forName("UTF-8");
        DecodedString decodedString = new DecodedString(lenght, new String(tmp, charset));
        return decodedString;
    }
}
