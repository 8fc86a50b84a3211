/*
 * Makes the back key close this screen directly with finish() and leaves every other key to the
 * parent activity.
 */
package com.torlelor.uconnectmobile.ecodrivewrapper;

import android.view.KeyEvent;

import com.selledor.ecodrive.CarActivityNewRegistry;

public class ECCarActivityNewRegistry extends CarActivityNewRegistry {
	/**
	 * Catch back press
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			finish();			
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}
}
