/*
 * Hooks each screen into the shared DialogTimeoutManager: the timeout is set on creation, the
 * manager holds this activity as context while it is in the foreground, and every resume or user
 * touch restarts the timer.
 */
package com.torlelor.uconnectmobile;

import android.os.Bundle;

import com.torlelor.uconnectmobile.toolbox.DialogTimeoutManager;
import com.torlelor.uconnectmobile.toolbox.VehicleSettings;

/**
 * Base activity that drives the dialog timeout from the screen saver settings
 */
public class TimeoutActivity extends FragmentHostActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		VehicleSettings vehicleSettings = VehicleSettings.newInstance();
		// The screen saver time is multiplied by 1000, so 30 becomes 30000, and 0 is passed when
		// the saver is disabled.
		int timeout = vehicleSettings.isScreenSaverEnabled() ? vehicleSettings.getScreenSaverTime() * 1000 : 0;
		DialogTimeoutManager.getInstance().setTimeout(timeout);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Clearing the context while paused keeps the manager from holding an activity that is no
		// longer in the foreground.
		DialogTimeoutManager.getInstance().setContext(null);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		DialogTimeoutManager.getInstance().setContext(this);
		DialogTimeoutManager.getInstance().restartTimer();
	}
	
	@Override
	public void onUserInteraction()
	{
		super.onUserInteraction();
		DialogTimeoutManager.getInstance().restartTimer();
	}
}
