/*
 * Adds to ParseObject the unsigned 4-byte value at offsets 2 to 5, stored in index.
 */
package com.torlelor.uconnectmobile.dquiddevice.list;

import com.torlelor.dquidmiddleware.utils.ByteUtils;

import dralelix.sdk.core.events.DquidPayload;

public class ParseListMessage extends ParseObject {

    public int index;

    public ParseListMessage(DquidPayload payload) {
        super(payload);

        readListId();

    }

    private void readListId() {

        byte[] id = new byte[4];
        // The payload needs at least 6 bytes, or arraycopy throws.
        System.arraycopy(data, 2, id, 0, 4);
        index = ByteUtils.fourByteArrToUint(id);
    }
}
