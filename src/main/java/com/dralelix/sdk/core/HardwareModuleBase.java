/*
 * Abstract base for a transport module. It holds the HardwareListener that receives its callbacks,
 * and it declares the connection, data-sending and property read, write and command operations
 * that each module implements.
 */
package com.dralelix.sdk.core;

import java.util.Collection;

abstract class HardwareModuleBase {
    /**
     * Assigned only through setListener.
     */
    protected HardwareListener listener;

    void setListener(HardwareListener listener){
        this.listener = listener;
    }

    abstract Integer getTypeId();

    abstract void connect(DQUnit unit);
    abstract void disconnect(DQUnit unit);
    abstract void onUnitAvailable(DQUnit unit);

    abstract void sendData(DQUnit unit, byte[] data);

    /**
     * Single-property operations take isLastProperty, while the collection forms take includeDump;
     * each returns whether the operation was accepted.
     */
    abstract boolean setPropertyValue(DQProperty property, DQData value, boolean isLastProperty);
    abstract boolean requestProperty(DQUnit unit, DQProperty property, boolean isLastProperty);
    abstract boolean requestProperties(DQUnit unit, Collection<? extends DQProperty> property, boolean includeDump);
    abstract boolean writeProperty(DQUnit unit, DQProperty property, boolean isLastProperty);
    abstract boolean writeProperties(DQUnit unit, Collection<? extends DQProperty> property, boolean includeDump);
    abstract boolean commandProperty(DQUnit unit, DQProperty property, boolean isLastProperty);
    abstract boolean commandProperties(DQUnit unit, Collection<? extends DQProperty> property, boolean includeDump);
}
