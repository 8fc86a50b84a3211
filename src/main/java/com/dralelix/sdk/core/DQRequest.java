package com.dralelix.sdk.core;

import java.util.Vector;

/**
 * This class stores data about a request that was issued to retrieve or change data/state.
 */
public abstract class DQRequest {
    /**
     * Set by each subclass constructor.
     */
    protected DQRequestType requestType;
    /**
     * Held as given; getBytes returns this same Vector, not a copy.
     */
    private Vector<Byte> bytes;

    DQRequest(Vector<Byte> bytes) {
        this.bytes = bytes;
    }
    
    Vector<Byte> getBytes() {
    	return bytes;
    }

    public DQRequestType getRequestType() {
        return requestType;
    }
}
