/*
 * Command request over the given bytes and properties whose type is set to READ after
 * construction.
 */
package com.dralelix.sdk.core;

import java.util.Collection;
import java.util.Vector;

public class DQReadRequest extends DQCommandRequest {
    DQReadRequest(Vector<Byte> bytes, Collection<? extends DQProperty> requestedProperties) {
        super(bytes, requestedProperties);
        this.requestType = DQRequestType.READ;
    }

}
