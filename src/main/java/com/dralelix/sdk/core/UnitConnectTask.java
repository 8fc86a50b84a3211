/*
 * Timer task that completes a simulated connection: it sets the unit's connected flag before
 * calling onConnected, so the listener already sees the unit as connected.
 */
package com.dralelix.sdk.core;

import com.dralelix.sdk.utils.DQLog;

import java.util.TimerTask;

class UnitConnectTask extends TimerTask
{
	final DQUnit unit;
	final ConnectionCallback listener;
	final BaseConnection module;

	UnitConnectTask(SimulatedHardwareModule simulatedHardwareModule, DQUnit unit, ConnectionCallback listener, BaseConnection module)
	{
		this.unit = unit;
		this.listener = listener;
		this.module = module;
	}

	@Override
	public void run()
	{
		DQLog.d("TestHardwareModule", "Module connected for DQUnit " + unit.serial);
		unit.connected = true;
		listener.onConnected(module, unit);
	}
}
