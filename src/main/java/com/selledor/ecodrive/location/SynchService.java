/*
 * Runs location syncing on the IntentService worker thread, once for each incoming intent. Each
 * run first moves rows from the internal database to the external one through SynchDBManager. It
 * then moves rows from the database opened by DatabaseHelper into the same external database,
 * reusing the manager with a swapped internal handle and a reopened external one. A failure in
 * either pass is logged and does not stop the other.
 */
package com.selledor.ecodrive.location;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.selledor.ecodrive.database.DatabaseHelper;
import com.selledor.ecodrive.util.Utils;
import com.selledor.ecodrive.utils.MessageUtility;

public class SynchService extends IntentService {

	private static final String SYNCH = "service_Synch";
    private SynchDBManager manager;
    /**
     * Stays false until the first intent. Later intents need a fresh manager because each synchDB
     * call closes the manager's databases.
     */
    private boolean synched;

	public SynchService() {
		super(SYNCH);
	}

    @Override
	public void onCreate() {
		super.onCreate();
        try {
			manager = new SynchDBManager(this);
		}catch (Exception e) {
			Utils.d ("SynchService: onCreate: EXCEPTION - "+ e.getMessage());
			MessageUtility.printStackTrace(e);
		}
	}

	@Override
   	public void onDestroy() {
		Utils.d("SynchService ON DESTROY");
        try {
            // Exceptions are swallowed here, including the case where onCreate failed and left
            // manager null.
            manager.closeDB();
        } catch (Exception e){
            Utils.d("Error closing the db ");
        }
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        Utils.shortLong ("INTENT arrived"); 
		Utils.shortLong("STARTING  NEW LOCATION DB");
		try{
			if (synched)
				manager = new SynchDBManager(this);
			synched = true;
			manager.synchDB();
        }
		catch (Exception e){
			Utils.shortLong("SynchService: onHandleIntent: EXCEPTION - "+ e.getMessage());
			MessageUtility.printStackTrace(e);
		}
		Utils.shortLong("STOPPING  NEW LOCATION DB");
		Utils.shortLong("STARTING  OLD LOCATION DB");
		try{
            // get old db
            SQLiteDatabase followingPositionsDB = new DatabaseHelper(this).getWritableDatabase();
            // update db objects
            if (followingPositionsDB.isOpen()){
                Utils.shortLong("DB IS OPEN");
                // Swaps in the older database as the source, and reopens the external database
                // that the first pass closed.
                manager.setInternalDB(followingPositionsDB);
                manager.reopenExternalDb(this);
                manager.synchDB();
            }
            else
                Utils.shortLong("DB IS NOT OPEN");
		}catch (Exception e) {
			Utils.d ("SynchService: onHandleIntent: EXCEPTION - "+ e.getMessage());
			MessageUtility.printStackTrace(e);
		}
		Utils.shortLong("STOPPING  OLD LOCATION DB");
	}

	@Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
		Utils.d("SynchService: onStartCommand");
	    return super.onStartCommand(intent, flags, startId);
	 }

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not offered; the service works only through started intents.
		return null;
	}
}
