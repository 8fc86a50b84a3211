/*
 * Starts a vehicle data upload for each of the remembered user's drivers, using login details kept
 * in shared preferences. The work runs through a chain of network callbacks. onHandleIntent
 * triggers the normal login, and its success stores the token and requests the user. That result
 * either authenticates against the fleet, when a fleet code was remembered, or goes straight to
 * setupAutomaticUpload, which starts UploadBinService per qualifying vehicle. mAuthToken and
 * mFleetCode are set early in the chain and read by later callbacks, so the steps must run in this
 * order.
 */
package com.selledor.ecodrive;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selledor.ecodrive.database.car.CarConfigurationStore;
import com.selledor.ecodrive.database.car.bean.CarConfiguration;
import com.selledor.ecodrive.model.Driver;
import com.selledor.ecodrive.model.User;
import com.selledor.ecodrive.model.Vehicle;
import com.selledor.ecodrive.model.service.authenticate.AuthenticateRequest;
import com.selledor.ecodrive.model.service.authenticate.AuthenticateResponse;
import com.selledor.ecodrive.model.service.fleet.AuthenticateFleetUserRequest;
import com.selledor.ecodrive.model.service.fleet.AuthenticateFleetUserResponse;
import com.selledor.ecodrive.model.service.user.GetUserRequest;
import com.selledor.ecodrive.model.service.user.GetUserResponse;
import com.selledor.ecodrive.net.Fault;
import com.selledor.ecodrive.net.NetworkService;
import com.selledor.ecodrive.net.NetworkServiceListener;
import com.selledor.ecodrive.util.Utils;

public class AutomaticUploadService  extends IntentService
{
	
	/** The auth token.*/
	private String mAuthToken = null;
	
	/** The m fleet code.*/
	private String mFleetCode = null;
	 
	 
	 /**
	  * Instantiates a new automatic upload service.
	  */
	 public AutomaticUploadService()
	 {
		 // IntentService uses this name for its worker thread, which handles intents one at a
		 // time.
		 super("com.selledor.automaticuploadservice");
	 }
	 
	 
	/**
	 * On create.
	 */
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}
	
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		
		 // A missing key reads as null; that later decides whether login or fleet authentication
		 // happens at all.
		 SharedPreferences mask = this.getSharedPreferences("RuntimePreference", Context.MODE_PRIVATE);
		 String email = mask.getString("email_remember_me", null);
		 String password = mask.getString("password_remember_me", null);
	
		 mFleetCode = mask.getString("fleet_remember_me", null);
		 
		 // Defaults to true, so automatic upload is on unless the preference was stored as false.
		 boolean chkl = mask.getBoolean("automatic_upload", true);
		 
		 if(chkl == true){
		 
		 // Both credentials are needed; if either is missing, no request is sent for this intent.
		 if (email != null && password != null) 
		 {
			 performNormalUserLogin(email, password);
		 }
		 }
	}
	
	
	/**
	 * Perform normal user login.
	 *
	 * @param emailAddress the email address
	 * @param mPassword the m password
	 */
	private void performNormalUserLogin(final String emailAddress, String mPassword) 
	{
		final NetworkService service = NetworkService.getInstance();
		AuthenticateRequest authRequest  = new AuthenticateRequest();
		authRequest.setApplicationId("com.selledor.ecoDrive.mobile");
		authRequest.setEmailAddress(emailAddress);
		authRequest.setPassword(mPassword);
		// Only success continues the chain; the failure callbacks are empty, so a rejected login
		// or network error ends the run silently.
		authRequest.setListener(new NetworkServiceListener<AuthenticateResponse>() {

			@Override
			public void requestPerformed(AuthenticateResponse response) 
			{
				 // Stored in the field because setupAutomaticUpload reads mAuthToken when filling
				 // each upload intent.
				 mAuthToken = response.getAuthenticateResult();
				 performGetUser(mAuthToken);
			}

			@Override
			public void requestFailed(Throwable error) 
			{	
			}

			@Override
			public void requestFailed(int statusCode) 
			{	
			}

			@Override
			public void requestFault(Fault fault) 
			{	
			}
		
    	});
    	service.executeRequest(authRequest);
	}
	
	
	/**
	 * Perform fleet user login.
	 *
	 * @param user the user
	 * @param emailAddress the email address
	 * @param authToken the auth token
	 * @param fleetCode the fleet code
	 */
	private void performFleetUserLogin(final User user,final String emailAddress, final String authToken, String fleetCode) 
	{
		final NetworkService service = NetworkService.getInstance();
		AuthenticateFleetUserRequest authRequest = new AuthenticateFleetUserRequest();
		authRequest.setApplicationId("com.selledor.ecoDrive.mobile");
		authRequest.setEmailAddress(emailAddress);
		authRequest.setAuthToken(authToken);
		authRequest.setFleetCode(fleetCode);
		authRequest.setFleetURL("");
		
		authRequest.setListener(new NetworkServiceListener<AuthenticateFleetUserResponse>() {
			@Override
			public void requestPerformed(AuthenticateFleetUserResponse response) 
			{
				
				// The drivers come from the user fetched by performGetUser, not from this
				// response; unlike the non-fleet path, verification and driver count are not
				// checked here.
				setupAutomaticUpload(user.getDrivers());
			}
			
			@Override
			public void requestFailed(Throwable error) 
			{
			 // Fleet failures are only logged, so no upload starts after them.
			 Utils.shortLong(" ERROR AUTHENTICATION FLEET USER "+ error.getLocalizedMessage());
			}
			
			@Override
			public void requestFailed(int statusCode) 
			{
			 Utils.shortLong(" ERROR AUTHENTICATION FLEET USER code status "+ statusCode);
			}
			
			@Override
			public void requestFault(Fault fault) 
			{
			 Utils.shortLong(" ERROR AUTHENTICATION FLEET USER "+ fault.getFault());	
			}
		
    	});
    	
    	service.executeRequest(authRequest);
	}
	
	/**
	 * Perform get user.
	 *
	 * @param authToken the auth token
	 */
	private void performGetUser(final String authToken) 
	{
		GetUserRequest request = new GetUserRequest();
		request.setAuthToken(authToken);
		request.setListener(new NetworkServiceListener<GetUserResponse>() {
			
			
			@Override
			public void requestPerformed(GetUserResponse response) 
			{
				// A remembered fleet code takes priority. Otherwise uploads start only for a
				// verified user with at least one driver; a verified user with zero drivers starts
				// nothing.
				if (mFleetCode != null) 
				{
					performFleetUserLogin(response.getUser(), response.getUser().getEmailAddress(), authToken, mFleetCode);
				}
				else if(response.getUser().isVerified() && response.getUser().getDrivers().length > 0)
				{
					setupAutomaticUpload(response.getUser().getDrivers());
				}
			}
			
			@Override
			public void requestFailed(Throwable error) 
			{
			}
			
			@Override
			public void requestFailed(int statusCode) 
			{
			}
			
			@Override
			public void requestFault(Fault fault) 
			{
			}
		});
		NetworkService.getInstance().executeRequest(request);
	}
	
	/**
	 * Setup automatic upload.
	 *
	 * @param drivers the drivers
	 */
	private void setupAutomaticUpload(Driver [] drivers)
	{
		
		CarConfigurationStore carConfigurationStore = new CarConfigurationStore(getApplicationContext());
		
		// Each driver whose vehicle has a non-null NIP gets its own UploadBinService start; other
		// vehicles are skipped.
		for(Driver driver : drivers)
		{
			Vehicle vehicle = driver.getVehicle();
			if(vehicle.getNip() != null)
			{
				Intent intent = new  Intent(AutomaticUploadService.this, UploadBinService.class);
				intent.putExtra("ecodrive.extra.auth.token", mAuthToken);
				intent.putExtra("ecodrive.extra.vehicle", vehicle.getVehicleId());
				intent.putExtra("ecodrive.extra.nip_vehicle", vehicle.getNip());
				intent.putExtra("ecodrive.extra.load.vehicle", driver.getDefaultLoad());
				
				try
				{
					// The spec id is trimmed and parsed to look up the car configuration, e.g. "
					// 42 " becomes 42. A non-numeric id throws NumberFormatException, which the
					// catch turns into a non-professional flag.
					CarConfiguration carConfiguration = carConfigurationStore.searchCarsByEcoIndexSpecId(Integer.parseInt(vehicle.getEcoIndexSpecId().trim()));
					
					if (carConfiguration != null)
				    {
						// Only a trimmed value exactly equal to "VERO" (case-sensitive) sets the
						// flag true. Any other value, a missing configuration or an exception sets
						// it false, so the extra is always present.
						if(carConfiguration.getProfessional().trim().equals("VERO"))
						{
							Utils.shortLong("AutomaticUploadService car is professional TRUE");
							intent.putExtra("ecodrive.extra.vehicle.isprofessional", true);
						}
						else
						{
							Utils.shortLong("AutomaticUploadService car is professional FALSE");
							intent.putExtra("ecodrive.extra.vehicle.isprofessional", false);
						}
				     }
					else
					{
						Utils.shortLong("AutomaticUploadService car NULL is professional FALSE");
						intent.putExtra("ecodrive.extra.vehicle.isprofessional", false);
					}				
					
				}catch(Exception ex) {
					
					Utils.shortLong("AutomaticUploadService exeception car is professional FALSE");
					intent.putExtra("ecodrive.extra.vehicle.isprofessional", false);
				} 
				
				// On the non-fleet path the intent carries no fleet extra at all.
				if (mFleetCode != null) 
				{
					intent.putExtra("ecodrive.extra.fleet", mFleetCode);
				}
				startService(intent);
			}
		}
	}
}
