/*
 * Reads positions back from the external location table. Each method opens a new read-only handle
 * through SDDatabaseHelper and runs one query. Latitude and longitude are decrypted with the
 * external key, and the cursor and database are closed in finally. An SQLiteException is passed to
 * the caller after cleanup.
 */
package com.selledor.ecodrive.location.externalDb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selledor.ecodrive.util.CryptoUtils;
import com.selledor.ecodrive.util.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class ExternalLocationStore {

	private Context context;
	private SDDatabaseHelper dbHelper;

	public ExternalLocationStore(Context context) {
		this.context = context;
		dbHelper = new SDDatabaseHelper(context);
	}
	
	/**
	 * The start and end arguments are ignored. The method returns up to 1000 rows with no ORDER
	 * BY, so their order is whatever SQLite yields, and an empty table gives an empty list.
	 */
	public ArrayList<LatLng> getFakePath(long start, long end) {
		Utils.hardLong("getFakePath");
		
		SQLiteDatabase database = null;

		ArrayList<LatLng> path = null;

		Cursor cursor = null;

		try {
			database = dbHelper.getReadableDatabase();
			cursor = database.query("location", new String[] { "Latitude", "Longitude", "Date" },
					null, null, null, null, null, "1000");

			path = new ArrayList<LatLng>();

			Utils.hardLong("getFakePath count: " + cursor.getCount());
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
                    // The key is fetched again for each row.
                    int internalStorage = CryptoUtils.getInstance(context).getExternalDB();
					path.add(new LatLng(CryptoUtils.getInstance(context).decryptDouble(cursor.getString(0), internalStorage),
							CryptoUtils.getInstance(context).decryptDouble(cursor.getString(1), internalStorage)));
					cursor.moveToNext();
				}
			}
		} catch (SQLiteException sqle) {
			throw sqle;
		} finally {
			if (cursor != null)
				cursor.close();
			if (database != null)
				database.close();
		}
		return path;
	}
	
	/**
	 * Counts every row in the table. A COUNT query yields exactly one row, so reading index 0
	 * after moveToFirst needs no check.
	 */
	public int getItemsSize(){
		int numPos = 0;
		Cursor cursor = null;

		SQLiteDatabase database = null;

		try {
			database = dbHelper.getReadableDatabase();
			cursor = database.rawQuery("SELECT COUNT(*) FROM location", null);

			// the query returns a single row holding the count
			cursor.moveToFirst();
			numPos = cursor.getInt(0);
		} catch (SQLiteException sqle) {
			throw sqle;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}

		return numPos;
		
	}
	
	/**
	 * Returns all rows ordered by Date. Unlike the other path methods, it returns null, not an
	 * empty list, when the table has no rows.
	 */
	public ArrayList<LatLng> getPath() {
		SQLiteDatabase database = null;

		ArrayList<LatLng> path=null;
		
		Cursor cursor = null;

		try {
			database = dbHelper.getReadableDatabase();
			cursor = database.query("location", new String[] { "Latitude", "Longitude", "Date" }, null, null, null, null, "Date");

			if (cursor.getCount() > 0) {
				path = new ArrayList<LatLng>();
				
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					int storageKey = CryptoUtils.getInstance(context).getExternalDB();
					path.add(new LatLng(CryptoUtils.getInstance(context).decryptDouble(cursor.getString(0), storageKey),
							CryptoUtils.getInstance(context).decryptDouble(cursor.getString(1), storageKey)));
					cursor.moveToNext();
				}
			}
		}catch (SQLiteException sqle) {
			throw sqle; 
		}
		finally {
			if(cursor != null )
				cursor.close();
			if(database != null)
				database.close();
		}

		return path;
	}
	
	/**
	 * Both bounds are inclusive: start 1000 and end 2000 counts rows dated 1000 through 2000. The
	 * bounds are written into the SQL as quoted literals, not bound arguments.
	 */
	public int getPositionCount(long startTime, long endTime){
		Utils.d("getPositionCount START");
		SQLiteDatabase database = null;
		Cursor cursor = null;
		
		int numPosition = 0;
		
		try {
			database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery("SELECT COUNT(*) FROM location WHERE Date>='" + startTime + "' AND Date<='" + endTime + "'", null);
			
			cursor.moveToFirst();
			numPosition = cursor.getInt(0);
			Utils.d("getPositionCount END: positions found: " + numPosition);
		} catch (SQLiteException sqle) {
			Utils.d("getPositionCount EXCEPTION: " + sqle.getMessage());
			throw sqle;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}

		return numPosition;
	}
	
	/**
	 * Uses the same inclusive range as getPositionCount, passed as bound arguments, with rows
	 * ordered by Date. It returns an empty list when nothing matches.
	 */
	public ArrayList<LatLng> getPath(long startTime, long endTime) {
		Utils.d("getPath START");
		SQLiteDatabase database = null;

		ArrayList<LatLng> path=null;
		
		Cursor cursor = null;

		try {
			database = dbHelper.getReadableDatabase();
			cursor = database.query("location", new String[] { "Latitude", "Longitude", "Date" }, "Date >= ? AND Date <= ?", new String[] { String.valueOf(startTime), String.valueOf(endTime) }, null, null, "Date");

			path = new ArrayList<LatLng>();
			
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
                    int storageKey = CryptoUtils.getInstance(context).getExternalDB();
					path.add(new LatLng(CryptoUtils.getInstance(context).decryptDouble(cursor.getString(0), storageKey),
							CryptoUtils.getInstance(context).decryptDouble(cursor.getString(1), storageKey)));
					cursor.moveToNext();
				}
			}
			
			Utils.d("getPath END: positions found: " + path.size());
		} catch (SQLiteException sqle) {
			Utils.d("getPath EXCEPTION: " + sqle.getMessage());
			throw sqle;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}

		return path;
	}
}
