package com.torlelor.uconnectmobile.dquiddevice.list;

import middleware.sdk.core.event.DquidPayload;

public class ParseRemoveObject extends ParseListMessage{

    public ParseRemoveObject(DquidPayload payload) {
        super(payload);
    }
}
