package com.torlelor.uconnectmobile.dquiddevice.list;

import middleware.sdk.core.event.DquidPayload;

public class ParseUpdateObject extends ParseAddObject {


    public ParseUpdateObject(DquidPayload payload) {
        super(payload);
    }


}
