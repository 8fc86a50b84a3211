package com.torlelor.uconnectmobile.dquiddevice.listeners;

import java.util.List;

/**
 * Observes CAN Signals.
 */
public interface SignalListener {

    /**
     * Returns the signal IDs that this listener is interested in observing.
     */
    List<Integer> getSignalIds();

    /**
     * Notifies the listener that a signal has received the specified value.
     */
    void onSignalValue(int signalId, float value);

}
