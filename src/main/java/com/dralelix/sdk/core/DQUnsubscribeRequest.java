/*
 * Command request over the given bytes and properties; its type becomes UNSUBSCRIBE after the
 * parent constructor runs.
 */
package com.dralelix.sdk.core;

import java.util.Collection;
import java.util.Vector;

public class DQUnsubscribeRequest extends DQCommandRequest {

    DQUnsubscribeRequest(Vector<Byte> bytes, Collection<? extends DQProperty> requestedProperties) {
        super(bytes, requestedProperties);
        requestType = DQRequestType.UNSUBSCRIBE;
    }

}
