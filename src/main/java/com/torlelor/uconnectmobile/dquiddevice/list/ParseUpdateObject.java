/*
 * Update message with the same layout as an add message.
 */
package com.torlelor.uconnectmobile.dquiddevice.list;

import dralelix.sdk.core.events.DquidPayload;

public class ParseUpdateObject extends ParseAddObject {


    public ParseUpdateObject(DquidPayload payload) {
        super(payload);
    }


}
