/*
 * Simulates unit connections. connect and disconnect each schedule a task on one shared timer,
 * which runs it after a random delay; the connect task marks the unit connected and notifies the
 * listener. Data sent through this module is only logged, and the send reports false.
 */
package com.dralelix.sdk.core;

import com.dralelix.sdk.utils.DQLog;
import com.dralelix.sdk.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

class SimulatedHardwareModule extends BaseConnection
{
	/**
	 * A daemon timer, so pending simulated tasks do not keep the JVM alive.
	 */
	private static final Timer SHARED_TIMER = new Timer("SimulatedHardwareModule", true);

	@Override
	boolean connect(DQUnit unit)
	{
		if(unit.connected)
		{
			return false;
		}
		Timer timer = SHARED_TIMER;
		final ConnectionCallback callback = listener;
		final TimerTask task = new UnitConnectTask(this, unit, callback, this);
		// The delay ranges from 1000 ms to just under 9000 ms; for example, Math.random()
		// returning 0.5 gives 5000.
		int delay = ((int) (Math.random() * 8000)) + 1000;
		timer.schedule(task, delay);
		return true;
	}

	@Override
	boolean disconnect(DQUnit unit)
	{
		if(!unit.connected)
		{
			return false;
		}
		Timer timer = SHARED_TIMER;
		final ConnectionCallback callback = listener;
		final TimerTask task = new UnitDisconnectTask(this, unit, callback, this);
		int delay = ((int) (Math.random() * 4000)) + 1000;
		timer.schedule(task, delay);
		return true;
	}

	@Override
	boolean sendRequestWithData(DQUnit unit, byte[] data)
	{
		DQLog.d("TestHardwareModule", "Sending data: " + StringUtils.bytesToHex(data));
		return false;
	}

	@Override
	Integer getTypeId()
	{
		return 0;
	}

	@Override
	DQConnectivityType getConnectivityType()
	{
		return null;
	}

	@Override
	boolean isConnected()
	{
		return true;
	}
}
