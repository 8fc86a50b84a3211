/*
 * A request that passes its message id to DQRequest and carries the properties it concerns; the
 * collection is stored and returned by reference.
 */
package com.dralelix.sdk.core;

import java.util.Collection;
import java.util.Vector;

public abstract class DQCommandRequest extends DQRequest
{
    private Collection<? extends DQProperty> properties;

    DQCommandRequest(Vector<Byte> messageId, Collection<? extends DQProperty> properties)
    {
        super(messageId);
        this.properties = properties;
    }

    public Collection<? extends DQProperty> getProperties()
    {
        return properties;
    }
}
