/*
 * Bundles a request with its target unit, hardware listener and owning DQObject; the sender sends
 * it only once isReady holds.
 */
package com.dralelix.sdk.core;

import com.dralelix.sdk.utils.ByteUtils;

public class DraleLixIOSenderBlock {
	public volatile boolean wasAcked = false;
	public volatile DQError error = null;

    private HardwareListener listener;
	private DQRequest request;
	private boolean ackRequired;
	private DQUnit unit;
    private DQObject dqObject;


	private DraleLixIOSenderBlock() {}

    public DQObject getDQObject() {
        return dqObject;
    }

    public DQRequest getDQRequest() {
        return request;
    }

    public HardwareListener getListener() {
        return listener;
    }

	/**
	 * False until listener, unit and request are all present and the unit reports connected.
	 */
	public boolean isReady() {
		return this.listener != null &&
                this.unit != null &&
                this.unit.connected &&
				this.request != null;
	}

	public boolean requiresAck() {
		return ackRequired;
	}

	/**
	 * Flattens the request's byte vector to a primitive array and returns the listener's result
	 * for it.
	 */
	public boolean send() {
        return listener.onRawData(unit, ByteUtils.getPrimitiveArray(request.getBytes()));
	}

	public DraleLixIOSenderBlock(
            HardwareListener listener,
            DQUnit unit,
            DQRequest request,
            boolean requiresAck) {
		this.listener = listener;
		this.ackRequired = requiresAck;
        this.unit = unit;
        // Reads unit.objectId, so unit must not be null.
        this.dqObject = ModuleRegistry.MAIN_INSTANCE.getObject(unit.objectId);
		this.request = request;
	}
}
