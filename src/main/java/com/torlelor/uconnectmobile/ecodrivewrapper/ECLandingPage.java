/*
 * Opens the landing screen without its splash and routes the login action to ECLogin, so login
 * runs in the wrapped subclass.
 */
package com.torlelor.uconnectmobile.ecodrivewrapper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torlelor.uconnectmobile.R;
import com.selledor.ecodrive.LandingPage;

public class ECLandingPage extends LandingPage {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the parent reads it during creation.
		viewSplash=false;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void login(View view)
	{
		final Intent intent = new Intent(this, ECLogin.class);
		
		startActivity(intent);
		overridePendingTransition(R.anim.ecodrive_activity_in_right, R.anim.ecodrive_activity_out_left);
		// Finished after login starts, so going back from login does not return here.
		finish();

	}
}
