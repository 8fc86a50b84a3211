package com.selledor.ecodrive.integration;

import android.view.View;

/**
 * The eco:Drive tile that a host app embeds: it is given the host's session, shows the tile and is
 * told of the vehicle's connection.
 */
public interface EcoDriveObj {

	void provideInfoToEcoDrive(String fiatId, String token, String vin, String serialVin,
			boolean trialOrSubscriptionActive, EcoDriveInterface delegate, int env, int GUM, int EPUM,
			boolean demoMode, String modelCode, String brandCode);

	View getHomePageView();

	void updateHomePageView();

	void getUpdateUserWidget();

	void vehicleConnected(String vin);

	void pcfDisconnected(String vinPcfDisconnected);
}
