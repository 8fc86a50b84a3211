/*
 * Sends debug lines and stack traces to output only while the middleware_logs_enabled setting is
 * true, treating an unreadable setting as off.
 */
package com.torlelor.dquidmiddleware.utils;

import android.util.Log;

public class DLog {

	public static void d(String tag, String msg){
		if(DraleLixSettingsManager.getBoolean(DraleLixSettingsManager.MIDDLEWARE_LOG_ENABLED, false)){
			Log.d(tag, msg);
		}
	}
	
	public static void printStackTrace(Exception e){
		if(DraleLixSettingsManager.getBoolean(DraleLixSettingsManager.MIDDLEWARE_LOG_ENABLED, false)){
			e.printStackTrace();
		}
	}
}
