/*
 * Records a GPS track for one trip while the service runs, saving points into CipherDBHandler
 * under a trip index. onCreate picks the next trip index in the range 1 to 50, deletes any points
 * already stored under it, saves it as lastTripIndex, and schedules a first save of the latest fix
 * after 30 seconds. onStartCommand asks for GPS updates. The listener adds up the distance between
 * fixes, saves a point each time more than 100 m have built up, and schedules a follow-up save 30
 * seconds later. The listener, the timer tasks and onStartCommand share lastLocation, totalMeters,
 * nextValue and the two id fields, and onDestroy stops the updates.
 */
package com.selledor.ecodrive.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.securestore.CipherDBHandler;
import com.selledor.ecodrive.util.Log;
import com.selledor.ecodrive.util.Utils;
import com.selledor.ecodrive.utils.Scheduler;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimerTask;

public class LocationService extends Service {

	/**
	 * Minimum time between GPS updates in milliseconds, requested with a minimum distance of 0 m,
	 * so fixes come whatever the movement and the 100 m filtering happens in the listener.
	 */
	private static final int LOCATION_INTERVAL_TIME = 1000;
	private static final int LOCATION_INTERVAL_SPACE = 0;
    private static final String TAG = "GPS SERVICE";

	protected SharedPreferences prefs;
    /**
     * Set from the start intent in super-app mode and saved with each point. In the other mode
     * fiatId is read from the default preferences at save time and a fixed vin string is used
     * instead.
     */
    private String fiatId,vinPcfDisconnected;
    private HashMap<String, Object> session;
	private int nextValue;
    private android.location.Location lastLocation;
    private final static String PREFS_BLUETOOTH = "com.selledor.ecodrive.prefs.BLUETOOTH";
    private final static String PREFS_KEY_BLUETOOTH_NOTIFICATION_ON_START = "BLUETOOTH_NOTIFICATION_ON_START";
    private final static String PREFS_KEY_BLUETOOTH_NOTIFICATION_ON_STOP = "BLUETOOTH_NOTIFICATION_ON_STOP";
	
	 LocationManager locationManagerGps;
	 LocationListener listenerLocation;
     CipherDBHandler storeLocation;
	 
    /**
     * Metres accumulated since the last saved point; reset to 0 after each save and in onDestroy.
     */
    private float totalMeters = 0;
	
    /**
     * Uses its own preference file, where an unseen key reads as true; the first call flips the
     * key to false and later calls leave it unchanged. It returns true in every case.
     */
    private final boolean checkAndChangeFirstTimeNotification( Context ctx, String key ) {
    	SharedPreferences prefs = ctx.getSharedPreferences( PREFS_BLUETOOTH, 0 );
		if ( prefs.getBoolean( key, true ) ) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean( key, false );
			editor.commit();
		}
		return true;
	}
	
/**
 * Returns the index after lastTripIndex, wrapping so that trips run 1 to 50: a stored 0 gives 1,
 * 49 gives 50, and 50 gives 1 again because 50 % 50 is 0. onCreate turns a missing value (-1) into
 * 0 before calling this, so the first trip gets 1.
 */
private int getNextTripValue() {
    int lastValue = prefs.getInt("lastTripIndex", -1);
    Log.d(TAG, "getNextTripValue lastValue:" + lastValue);
    if (lastValue % 50 == 0) {
        return 1;
    } else {
        return (lastValue + 1);
    }
}

    /**
     * Reads tracking_notification from the RuntimePreference file, giving true when the key has
     * never been written.
     */
    private boolean notification(Context context) {
        return (context.getSharedPreferences("RuntimePreference", 0)).getBoolean("tracking_notification", true);
    }

    /**
     * Builds a notification with a custom layout showing the icon and the message. The message is
     * also the notify tag, with id 1, so a second call with the same text replaces the earlier
     * notification while a different text adds another.
     */
    private final void showNotification(String message, Context context) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification note = new Notification( R.drawable.ecodrive_icon, message, System.currentTimeMillis() );
		
		RemoteViews content = new RemoteViews( context.getPackageName(), R.layout.ecodrive_notification_layout );
		    content.setImageViewResource(R.id.notification_image, R.drawable.ecodrive_icon);
			content.setTextViewText(R.id.notification_test, message);
			
		
		note.contentView = content;
		
		Intent onTapIntent = new Intent();
		PendingIntent pioc = PendingIntent.getActivity(context, 0, onTapIntent, 0);
		
		note.contentIntent = pioc;

		// FLAG_AUTO_CANCEL removes the notification when it is tapped; FLAG_ONLY_ALERT_ONCE keeps
		// an update of the same notification from alerting again.
		note.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
       
		nm.notify( message, 1, note );
		
	}
	
	
    /**
     * Returns null, so the service cannot be bound and is driven only through onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }
    
    @Override
    public void onCreate(){
    	super.onCreate();  

		Log.d(TAG, "LocationSerivice onCreate");

			prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    	
		    
			
		    //get the LocationManager
		    locationManagerGps = (LocationManager)
		                         getSystemService(Context.LOCATION_SERVICE);
            if (Constants.LAUNCH_SUPER_APP) {
                storeLocation = CipherDBHandler.getInstance(this);
            } else {
                storeLocation = CipherDBHandler.getInstance();
            }

    	listenerLocation = new LocationListener() {
   	    
    	    @Override
    	    public void onLocationChanged(final android.location.Location location) {
				Log.d(TAG, "onLocationChanged lastlocation" + lastLocation + " newlocation " + location);
    	    	// The first fix only becomes lastLocation; distance is counted from the second fix
    	    	// onwards.
    	    	if (lastLocation != null) {
					Log.d(TAG, "totalMeters before:" + totalMeters);
                    totalMeters += lastLocation.distanceTo(location);
					Log.d(TAG, "totalMeters after:" + totalMeters);

        	    	// Example: fixes 40 m, 35 m and 30 m apart bring the sum to 40, 75 and 105, so
        	    	// only the third saves a point and resets the sum to 0. The test is strictly
        	    	// greater than 100.
        	    	if (totalMeters > 100.0F) {
           			    Scheduler.getInstance().cancel();
           			    totalMeters = 0;

           			    Log.d(getPackageName(), "NEW LOCATION : " + location.getLatitude() + " " + location.getLongitude());
                           if (Constants.LAUNCH_SUPER_APP) {
                               storeLocation.saveItemTrack(fiatId,vinPcfDisconnected,location.getLatitude(), location.getLongitude(),nextValue);
                           }else {
                               final String savedFiatId = prefs.getString("fiatId", "");
                               storeLocation.saveItemTrack(savedFiatId, "VIN_0001", location.getLatitude(), location.getLongitude(),nextValue);
                           }
           	    		

           	    		// Runs 30 seconds later and saves lastLocation as it is at that moment,
           	    		// which is the newest fix received by then, not necessarily this one. It
           	    		// uses the same mode branch and trip index as the immediate save above.
           	    		TimerTask lastLocationTimerTask = new TimerTask() {
           	    			@Override
           	    			public void run() {
                               Log.d(TAG, "TimerTask lastLocation: " + lastLocation);
                               if (lastLocation != null) {
                                       Log.d(getPackageName(), "TIMER LOCATION : " + lastLocation.getLatitude() + " " + lastLocation.getLongitude() + " " + nextValue);
                                       if (Constants.LAUNCH_SUPER_APP) {
                                           storeLocation.saveItemTrack(fiatId,vinPcfDisconnected,lastLocation.getLatitude(),lastLocation.getLongitude(),nextValue);
                                       } else {
                                           final String savedFiatId = prefs.getString("fiatId", "");
                                           storeLocation.saveItemTrack(savedFiatId,"VIN_0001", lastLocation.getLatitude(),lastLocation.getLongitude(),nextValue);
                                       }
                                   }
           	    			}
           			    };
           			    Scheduler.getInstance().scheduleOnce(lastLocationTimerTask, 30000L);
        	    	}
    	    	}
    	    	// Updated after the distance check so the next fix is measured from this one,
    	    	// including fixes that were not saved.
    	    	lastLocation = location;
    	    }

    	    @Override
    	    public void onProviderDisabled(String provider) {
    	    		Log.d(getPackageName(), "GPS disabled");
    	    }

    	    @Override
    	    public void onProviderEnabled(String provider) {
    	    		Log.d(getPackageName(), "GPS enabled");
    	    }

    	    @Override
    	    public void onStatusChanged(String provider, int status, Bundle extras) {
    	    	
    	    	// Provider status changes are only logged; tracking state is untouched.
    	    	switch ( status ) {
    	    		case LocationProvider.OUT_OF_SERVICE:
    	    				Log.d(getPackageName(), "GPS Out of service");
    	    			break;
    	    		case LocationProvider.TEMPORARILY_UNAVAILABLE:
    	    				Log.d(getPackageName(), "GPS temporarily unavailable");
	    	    		break;
    	    		case LocationProvider.AVAILABLE:
    	    				Log.d(getPackageName(), "GPS Available");
    	    			break;	    	    		
    	    			
    	    	}
    	    }
    	    
    	  };

        // A missing lastTripIndex is stored as 0 first, so getNextTripValue returns 1 rather than
        // 0 for the first trip.
        if (prefs.getInt("lastTripIndex", -1) == -1) {
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putInt("lastTripIndex", 0);
            prefEditor.commit();
        }
        nextValue = getNextTripValue();
        Log.d(TAG, "LocationSerivice nextValue:" + nextValue);
        // Because indices wrap after 50, this index may still hold points from an older trip; they
        // are deleted before new points are written under it.
        storeLocation.deletePositionsForTrip(nextValue);
        // Writes the chosen index back so the next onCreate continues from it.
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt("lastTripIndex", nextValue);
        prefsEditor.commit();

        // First timed save, 30 seconds after creation. If no fix has arrived by then, lastLocation
        // is still null and nothing is saved.
        TimerTask lastLocationTimerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "TimerTask lastLocation: " + lastLocation);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                Utils.d("Time: "+sdf.format(Long.valueOf(System.currentTimeMillis())));
                if (lastLocation != null) {
                        Log.d(getPackageName(), "TIMER LOCATION : " + lastLocation.getLatitude() + " " + lastLocation.getLongitude() + " " + nextValue);
                    if (Constants.LAUNCH_SUPER_APP) {
                        storeLocation.saveItemTrack(fiatId,vinPcfDisconnected,lastLocation.getLatitude(),lastLocation.getLongitude(),nextValue);
                    } else {
                        final String savedFiatId = prefs.getString("fiatId", "");
                        storeLocation.saveItemTrack(savedFiatId,"VIN_0001", lastLocation.getLatitude(),lastLocation.getLongitude(),nextValue);
                    }
                }
            }
        };
        Scheduler.getInstance().scheduleOnce(lastLocationTimerTask , 30000L);

        
	}
    
    @Override
    public void onDestroy() {  
    	
   	  Log.d(TAG, "onDestroy");

		// Resets the distance, calls the scheduler's cancel and stops GPS updates for the
		// listener; if the service is created again, onCreate starts a new trip index.
		totalMeters = 0;
		Scheduler.getInstance().cancel();
   	    locationManagerGps.removeUpdates(listenerLocation);
        Utils.d("LOCATION SERVICE STOP");
          
   	  super.onDestroy();  
   }  
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
        Utils.d("LOCATION SERVICE START" + " intent:" + intent);

                        // In super-app mode, updates are requested only when an intent arrives,
                        // because the ids come from its extras. A null intent leaves fiatId and
                        // vinPcfDisconnected as they were and requests nothing. Each request uses
                        // the same listener, which LocationManager treats as replacing the earlier
                        // request.
                        if (Constants.LAUNCH_SUPER_APP) {
                            if (intent != null) {
                                fiatId = intent.getStringExtra("fiatId");
                                vinPcfDisconnected = intent.getStringExtra("vinPcfDisconnected");
                                Log.d(TAG, "fiatId [" + fiatId + "]vinPcfDisconnected [" + vinPcfDisconnected + "]");
                                locationManagerGps.requestLocationUpdates(
                                        LocationManager.GPS_PROVIDER,
                                        LOCATION_INTERVAL_TIME,
                                        LOCATION_INTERVAL_SPACE,
                                        listenerLocation);
                            }
                        } else {
                            locationManagerGps.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    LOCATION_INTERVAL_TIME,
                                    LOCATION_INTERVAL_SPACE,
                                    listenerLocation);
                        }


    	// Returns the default Service result. With it, the system may restart a killed service and
    	// pass a null intent, which the super-app branch above skips.
    	return super.onStartCommand(intent, flags, startId);
    }
        
}
