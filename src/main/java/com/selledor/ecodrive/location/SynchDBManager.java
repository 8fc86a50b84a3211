/*
 * Moves stored positions from an internal SQLite database to an external one, decrypting latitude
 * and longitude with the internal key and encrypting them again with the external key. synchDB
 * reads the oldest rows in batches and opens a transaction on both databases for each batch. It
 * inserts the batch into the external table, deletes the copied rows from the internal table by
 * timestamp, and then commits both or rolls both back. At most three batches run per call. Both
 * handles are closed at the end, so they must be replaced or reopened before the next call.
 */
package com.selledor.ecodrive.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;

import com.selledor.ecodrive.location.externalDb.SDDatabaseHelper;
import com.selledor.ecodrive.location.internalDb.InternalDatabaseHelper;
import com.selledor.ecodrive.util.CryptoUtils;
import com.selledor.ecodrive.util.Utils;

import java.util.ArrayList;

public class SynchDBManager {

	private SQLiteDatabase internalDB;
    private SQLiteDatabase externalDB;
	private Context context;

    /**
     * Max number of elements to read from internal db each time
     */
    private static int LIMIT_NUMBER_ELEMENTS_FROM_INTERNAL_DB = 500;

	/**
	 * Opens both databases for writing; an SQLException from either open is passed on unchanged.
	 */
	public SynchDBManager(Context context) {
		try {
			this.context = context;
            this.internalDB = new InternalDatabaseHelper(context).getWritableDatabase();
            this.externalDB = new SDDatabaseHelper(context).getWritableDatabase();
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Rejects read-only handles with a plain Exception; this constructor leaves context unset.
	 */
	public SynchDBManager(SQLiteDatabase internalDB, SQLiteDatabase externalDB) throws Exception{
		if (!internalDB.isReadOnly()) {
			this.internalDB = internalDB;
		} else
			throw new Exception();
        if (!externalDB.isReadOnly()) {
			this.externalDB = externalDB;
		} else
			throw new Exception();
	}

	public void openDB(){
	}

	public void closeDB(){
		internalDB.close();
        externalDB.close();
	}

	private void closeSynch() {
		Utils.d("closeSynch START");
		internalDB.close();
        externalDB.close();
		Utils.d("closeSynch END");
	}

	/**
	 * Marks both transactions opened by prepareSynch as successful and ends them, internal first,
	 * so both commit.
	 */
	private void commitSynch(){
		internalDB.setTransactionSuccessful();
		internalDB.endTransaction();
        externalDB.setTransactionSuccessful();
        externalDB.endTransaction();
	}
	
	/**
	 * Reads columns by position: index 1 as the time, 2 and 3 as encrypted latitude and longitude.
	 * An SQLException ends the read early instead of failing the sync.
	 */
	private ArrayList<Location> getItemFromInternalDB() {
		
		Utils.shortLong("getItemFromInternalDB START");
		
		ArrayList<Location> locationList = new ArrayList<Location>();
		int numPos = 0;
		Cursor cursor = null;

		try {
			// Ascending Date order with a row limit puts the newest timestamp of the batch last,
			// and saveItemsOnExternalDB returns that value.
			cursor = internalDB.query("location", null, null, null, null, null, "Date ASC", String.valueOf(LIMIT_NUMBER_ELEMENTS_FROM_INTERNAL_DB));
			numPos = cursor.getCount();

			if (numPos > 0) {
				Utils.shortLong("getItemsFromInternalDB getCount > 0");
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// non è stato utilizzato il database ma solo la struttura di Location
					Location loc = new Location();
					loc.setTime(cursor.getLong(1));
					// decrypt cyphered data (String representing double) from internal db
					int communicationKey = CryptoUtils.getInstance(context).getInternalDB();
					loc.setLatitude(CryptoUtils.getInstance(context).decryptDouble(cursor.getString(2), communicationKey));
					loc.setLongitude(CryptoUtils.getInstance(context).decryptDouble(cursor.getString(3), communicationKey));
					locationList.add(loc);
					cursor.moveToNext();
				}
			}
		} catch (SQLException e) {
			// a failed read returns the items collected so far
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		Utils.shortLong("getItemFromInternalDB END");
		return locationList;
		
	}
	
	/**
	 * Both databases share one listener, which only logs begin, commit and rollback.
	 */
	private void prepareSynch() {
			// Synch connection to external db start...
			SQLiteTransactionListener transactionListener = new SQLiteTransactionListener() {
				@Override
				public void onRollback() {
					Utils.shortLong("ROllback TRANSACTION ");
				}
				@Override
				public void onCommit() {
					Utils.shortLong("COMMIT TRANSACTION ");
				}
				@Override
				public void onBegin() {
					Utils.shortLong("BEGIN TRANSACTION ");
				}
			};
				internalDB.beginTransactionWithListener(transactionListener);
				externalDB.beginTransactionWithListener(transactionListener);
	}
	
	/**
	 * Deletes every internal row with Date up to and including the given timestamp. For example, a
	 * batch ending at 1000 removes all rows dated 1000 or earlier. The method returns false only
	 * when delete reports -1.
	 */
	private boolean removeItemsFromInternalDB(long currentTimestamp) {
		String[] args = new String[1];
		args[0] = String.valueOf(currentTimestamp);
		Utils.shortLong("TIMESTAMP delete " + currentTimestamp);
		int rows = internalDB.delete("location", "Date <= ?", args);
		if (rows == -1) {
			return false;
		} else {
			return true;
		}
		
	}
	
	/**
	 * Ends any open transaction without marking it successful, so SQLite discards the changes made
	 * since prepareSynch.
	 */
	private void rollbackSynch() {
		Utils.shortLong("ROllback TRANSACTION ");
        if(internalDB.inTransaction())
            internalDB.endTransaction();
        if(externalDB.inTransaction())
            externalDB.endTransaction();
	}
	
	/**
	 * Inserts one external row per location. The caller must pass a non-empty list, because the
	 * return value reads the last element.
	 */
	private long saveItemsOnExternalDB(ArrayList<Location> locationList) {
		for (Location location : locationList) {
			ContentValues cv = new ContentValues();
			cv.put("Date", location.getTime());

            // encrypt data before putting them on External db
            int communicationKey = CryptoUtils.getInstance(context).getExternalDB();
            cv.put("Latitude", CryptoUtils.getInstance(context).encryptDouble(location.getLatitude(), communicationKey));
            cv.put("Longitude", CryptoUtils.getInstance(context).encryptDouble(location.getLongitude(), communicationKey));

            externalDB.insert("location", null, cv);
			cv.clear();
		}
		
        return locationList.get(locationList.size()-1).getTime();//TimeStamp
	}
	
	/**
	 * Opens no handles and closes both in the finally block, so a second call on the same instance
	 * needs new handles.
	 */
	public void synchDB() {
		Utils.d("synchDB START");
		boolean remove;

		ArrayList<Location> locationList = getItemFromInternalDB();
		Utils.shortLong("LOCS ITEM " + locationList.size());
		try {
        // Runs at most three batches and reads the next batch after each one. With a limit of 500,
        // a table of 1200 rows moves as 500, 500 and 200; a table of 1600 rows moves 1500 and
        // leaves 100.
        for (int counter=0; counter<3 && locationList.size() > 0; counter++, locationList = getItemFromInternalDB()) {
			prepareSynch();
			long currentTimestamp = saveItemsOnExternalDB(locationList);
			remove = removeItemsFromInternalDB(currentTimestamp);
			if (remove) {
				commitSynch();
			} else {
				rollbackSynch();
			}
		}
		
		} finally {
			// Rolls back a transaction that an exception left open before the handles are closed.
			if (internalDB.inTransaction() || externalDB.inTransaction())
				rollbackSynch();
			closeSynch();
		}
		
		Utils.d("synchDB END");
	}

    /**
     * The limit is static, so changing it affects every instance.
     */
    public static void setLIMIT_NUMBER_ELEMENTS_FROM_INTERNAL_DB(int limit){
        LIMIT_NUMBER_ELEMENTS_FROM_INTERNAL_DB = limit;
    }

    /**
     * Allows connection to be reopened if needed.
     */
    public void reopenExternalDb(Context context) {
        // Replaces the context and opens a new external handle, which synchDB needs after a
        // previous call closed the old one.
        this.context = context;
        this.externalDB = new SDDatabaseHelper(context).getWritableDatabase();
    }
    /**
     * The caller hands over the handle, and synchDB closes it.
     */
    public void setExternalDB(SQLiteDatabase db){
        this.externalDB = db;
    }
    public void setInternalDB(SQLiteDatabase db){
        this.internalDB = db;
    }
}
