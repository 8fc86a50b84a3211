/*
 * A typed event that adds no state or behaviour of its own: each constructor hands its type, its
 * error and its wrapped event to BaseEvent.
 */
package com.torlelor.dquidmiddleware.events;

import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventType;
import dralelix.sdk.core.events.RequestError;
import dralelix.sdk.core.events.BaseEvent;

public class DQTunerEvent<T> extends BaseEvent<T> {
	
	public DQTunerEvent(EventType type) {
		super(type);
	}

	public DQTunerEvent(EventType type, RequestError e) {
		super(type, e);
	}

    public DQTunerEvent(EventType type, RequestError e, Event<T> event) {
        super(type, e, event);
    }
}
