package com.torlelor.uconnectmobile.dquiddevice.messages;

import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.dquidmiddleware.utils.DecodedString;

/**
 * Message carrying a 4 byte code and a name after the header.
 */
public class NamedMessage extends MessageBase {
    public int code;
    public String name;
    private DecodedString nameText;

    public NamedMessage(byte[] data) {
        super(data);

        readCode();
        readName();
    }

    /**
     * Reads name information from message
     */
    private void readName() {
        // Position 6 follows the 2-byte id and the 4-byte code. The name's length is at bytes 6-7
        // and its text starts at byte 8.
        nameText = readText(6);
        name = nameText.text;
    }

    /**
     * Reads code information from message
     */
    private void readCode() {
        byte[] codeBytes = new byte[4];
        // Read from absolute position 2, not from offset, which neither read advances.
        System.arraycopy(data, 2, codeBytes, 0, 4);
        code = ByteUtils.fourBytesArrayToInt(codeBytes);
    }

}
