/*
 * Parses a ready message: the unsigned 4-byte value at offsets 2 to 5 becomes count, which
 * ListHelper passes to onIndexChanged.
 */
package com.torlelor.uconnectmobile.dquiddevice.list;

import com.torlelor.dquidmiddleware.utils.ByteUtils;

import dralelix.sdk.core.events.DquidPayload;

public class ParseReadyObject extends ParseObject {

    public int count;

    public ParseReadyObject(DquidPayload payload) {
        super(payload);

        readListId();
    }

    private void readListId() {

        byte[] count = new byte[4];
        System.arraycopy(data, 2, count, 0, 4);
        this.count = ByteUtils.fourByteArrToUint(count);
    }

}
