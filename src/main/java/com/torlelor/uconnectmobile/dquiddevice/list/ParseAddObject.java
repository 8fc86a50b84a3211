/*
 * Parses an add message: after the 2-byte list id and the 4-byte index come an identifier string,
 * a name string and one flag byte, where any nonzero value means a container. ptr walks through
 * these fields and ends one byte past the flag.
 */
package com.torlelor.uconnectmobile.dquiddevice.list;

import com.torlelor.dquidmiddleware.utils.DecodedString;

import dralelix.sdk.core.events.DquidPayload;

public class ParseAddObject extends ParseListMessage {

    public int size;
    public String text;
    public String name;
    public boolean isContainer;
    public int ptr = 6;

    public ParseAddObject(DquidPayload payload) {
        super(payload);

        DecodedString decodedStringIdentifier = readString(ptr);
        // Skips the 2-byte length plus the clamped text length; for example, from 6 with 3 text
        // bytes, ptr becomes 11.
        ptr += decodedStringIdentifier.length + 2;
        text = decodedStringIdentifier.text;


        DecodedString decodedStringName = readString(ptr);
        ptr += decodedStringName.length + 2;
        name = decodedStringName.text;

        // A missing flag byte counts as not a container.
        if (ptr < 0 || ptr >= data.length || data[ptr] == 0)
            isContainer = false;
        else {
            isContainer = true;
        }

        ptr += 1;

    }

    @Override
    public String toString() {
        return "ParseAddObject{" +
                "size=" + size +
                ", text='" + text + '\'' +
                ", name='" + name + '\'' +
                ", isContainer=" + isContainer +
                ", ptr=" + ptr +
                '}';
    }
}
