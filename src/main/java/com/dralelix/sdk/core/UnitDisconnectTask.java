/*
 * Runs as a TimerTask on the timer's thread once scheduled, logging the unit's serial before it
 * changes any state.
 */
package com.dralelix.sdk.core;

import com.dralelix.sdk.utils.DQLog;

import java.util.TimerTask;

/**
 * Ends a simulated unit's connection and reports it to the module's listener.
 */
class UnitDisconnectTask extends TimerTask {
    final DQUnit unit;
    final ConnectionCallback listener;
    final BaseConnection module;

    UnitDisconnectTask(SimulatedHardwareModule simulatedHardwareModule, DQUnit unit, ConnectionCallback listener, BaseConnection module) {
        this.unit = unit;
        this.listener = listener;
        this.module = module;
    }

    @Override
    public void run() {
        DQLog.d("TestHardwareModule", "Module disconnected for DQUnit " + unit.serial);
        // Cleared before the callback, so the listener already sees the unit as disconnected when
        // it is told.
        unit.connected = false;
        listener.onDisconnected(module, unit);
    }
}
