/*
 * Rewrites activity starts from the login screen, so that a start of CarActivityNewRegistry opens
 * the ECCarActivityNewRegistry subclass instead.
 */
package com.torlelor.uconnectmobile.ecodrivewrapper;

import android.content.ComponentName;
import android.content.Intent;

import com.torlelor.uconnectmobile.support.AppLogger;
import com.selledor.ecodrive.Login;

public class ECLogin extends Login {

	@Override
	public void startActivity(Intent intent)
	{
		// The rewrite has to happen before super.startActivity sends the intent.
		redirectToWrapper(intent);
		super.startActivity(intent);
	}
	
	private void redirectToWrapper(Intent intent)
	{
		String className = null;
		ComponentName cn = intent.getComponent();
		// getShortClassName drops the package prefix when the class name starts with the
		// component's package, so the full-name comparison matches only when it does not.
		className = cn.getShortClassName();
		
		if(className.equalsIgnoreCase("com.selledor.ecodrive.CarActivityNewRegistry"))
		{
			intent.setClass(this, ECCarActivityNewRegistry.class);
		}
		
		AppLogger.logDebug("ECO_DRIVE", "------> " + className);

	}
}
