/*
 * Remove message: only the list id and index are read.
 */
package com.torlelor.uconnectmobile.dquiddevice.list;

import dralelix.sdk.core.events.DquidPayload;

public class ParseRemoveObject extends ParseListMessage{

    public ParseRemoveObject(DquidPayload payload) {
        super(payload);
    }
}
