package com.torlelor.uconnectmobile.dquiddevice.messages;

import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.dquidmiddleware.utils.DecodedString;

import java.nio.charset.Charset;

/**
 * Base class for messages encoded in binary format.
 * Contains useful methods for parsing.
 * Every message starts with a 2 byte id, parsed by parseHeader before sub-classes parse their own fields.
 */
public class MessageBase {
    public byte[] data;
    public int id;
    public int offset;

    public MessageBase(byte[] data) {
        parseHeader(data);
    }

    /**
     * Parses header information from given byte array.
     *
     * @param data Byte array with message
     */
    protected void parseHeader(byte[] data) {
        //first 2 bytes contain id of message
        offset = 0;
        // Kept so subclasses and readText can read fields past the header; offset is 2 afterwards.
        this.data = data;
        id = ByteUtils.twoByteArrToUint(data, offset);
        offset += 2;
    }

    @Override
    public String toString() {
        return "id='" + id + "', ";
    }

    /**
     * Reads a 2-byte length at pos, then that many bytes from pos + 2 as UTF-8. The returned
     * length counts bytes, not characters, so callers advance by 2 + length. A length running past
     * the array throws.
     */
    public DecodedString readText(int pos) {
        byte[] len = new byte[2];
        System.arraycopy(data, pos, len, 0, len.length);
        int textLen = ByteUtils.twoByteArrToInt(len);
        byte[] stringBytes = new byte[textLen];
        for (int i = 0; i < stringBytes.length; i++) {
            stringBytes[i] = data[i + pos + len.length];
        }

        Charset charset = Charset.forName("UTF-8");
        String artistName = new String(stringBytes, charset);
        return new DecodedString(stringBytes.length, artistName);
    }
}
