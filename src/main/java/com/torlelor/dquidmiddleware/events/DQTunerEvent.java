package com.torlelor.dquidmiddleware.events;

import middleware.framework.core.event.Event;
import middleware.framework.core.event.EventType;
import middleware.framework.core.event.RequestError;
import middleware.framework.core.model.BaseEvent;

/**
 * Typed BaseEvent. Each constructor passes its arguments unchanged to the matching BaseEvent
 * constructor.
 */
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
