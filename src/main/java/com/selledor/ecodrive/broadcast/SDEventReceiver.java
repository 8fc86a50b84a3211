/*
 * Reacts to storage mount and unmount broadcasts by starting or stopping the service addressed by
 * a sync action string. On mount, it first scans the running services and skips that start if
 * SynchService or LocationService is already running; it then starts AutomaticUploadService in
 * either case. On unmount, it sends a stop request built from the same action-only intent.
 */
package com.selledor.ecodrive.broadcast;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selledor.ecodrive.AutomaticUploadService;
import com.selledor.ecodrive.location.LocationService;
import com.selledor.ecodrive.location.SynchService;
import com.selledor.ecodrive.util.Utils;

import java.util.Iterator;

/**
 * Listener for SD MOUNT and SD UNMOUNT
 */
public class SDEventReceiver extends BroadcastReceiver {
    /**
     * Both the start and the stop request carry this same action, so they address the same target.
     */
    private static final String action_synch = "SYNCH_LOCATION_TABLE";


    /**
     * Asks for all running services and stops iterating at the first one whose class is
     * SynchService or LocationService.
     */
    private boolean isSynchServiceRunning(Context c) {
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunning = false;
        Iterator<ActivityManager.RunningServiceInfo> it = manager.getRunningServices(Integer.MAX_VALUE).iterator();
        while (it.hasNext() && (!isRunning)) {
            ActivityManager.RunningServiceInfo service = it.next();
            String className = service.service.getClassName();
            if(className.equals(SynchService.class.getName()) || className.equals(LocationService.class.getName())){
                isRunning = true;
            }
        }
        return isRunning;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Intent i = new Intent();
        i.setAction(action_synch);
        if (action.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
            if (!isSynchServiceRunning(context)) {
                Utils.d("MOUNT: starting synch service");
                context.startService(i);
            } else {
                Utils.shortLong("Synch Service does not start because it is already running or LocationService is running ");
            }
            context.startService(new Intent(context, AutomaticUploadService.class));
        } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)){
            Utils.d("UNMOUNT: stopping synch service");
            context.stopService(i);

        }
    }


}
