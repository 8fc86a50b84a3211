package com.selledor.ecodrive.integration;

import android.app.Activity;

/**
 * What a host app that embeds eco:Drive implements: it shows the eco:Drive screen it is asked for
 * and takes over again when an eco:Drive screen finishes.
 */
public interface EcoDriveInterface {

	void ecoDriveShouldPresent(Class<?> activityClass);

	void ecoDriveDidFinish(Activity activity);
}
