/*
 * Reads and writes GPS points in the location SQLite table opened through DatabaseHelper. Each
 * method opens its own database, runs its query, insert or delete, and closes the database again,
 * so no connection is held between calls. Points are written as a Date in milliseconds plus
 * latitude and longitude. They are read back either as LatLng lists ordered by Date for a path or
 * as comma-separated text.
 */
package com.selledor.ecodrive.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteTransactionListener;

import com.selledor.ecodrive.database.DatabaseHelper;
import com.selledor.ecodrive.util.CryptoUtils;
import com.selledor.ecodrive.util.Utils;
import com.selledor.ecodrive.utils.MessageUtility;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class LocationStore {

	private DatabaseHelper dbHelper;
	private Context context;

	public LocationStore(Context context) {
		this.context = context;
		this.dbHelper = new DatabaseHelper(context);
	}
	
    /**
     * Counts rows by loading the whole table into a cursor and taking its count; -1 is returned
     * only when the query yields a null cursor.
     */
    public int countItems() {
    	int numItems = -1;

    	SQLiteDatabase db = null;
    	Cursor cursor = null;
    	try {
	    	db = dbHelper.getReadableDatabase();
	    	cursor = db.query("location", null, null, null, null, null, null);	
	    	if (cursor != null) {
	    		numItems = cursor.getCount();
	    	}
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    		if (db != null) {
    			db.close();
    		}
    	}
    	return numItems;
    }	

    /**
     * Deletes every row in location; the finally block closes the database even when the delete
     * throws.
     */
    public void deleteAll() {
    	SQLiteDatabase db = null;
    	
    	try {
	    	db = dbHelper.getWritableDatabase();
	    	db.delete("location", null, null);
    	} finally {
    		if (db != null) {
    			db.close();
    		}
    	}
    }	    
	
	public void exportToFile() {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("location");
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = queryBuilder.query(db, 
				null,
				null,
				null,
				null, 
				null, 
				"_id");
		
		
		StringBuffer buffer = new StringBuffer();
    	buffer.append("ID,Date,Latitude,Longitude. \n");
    	
    	if (cursor.getCount() > 0) {
        	cursor.moveToFirst();
        	do {
        		for (int i=0; i < 4; i++) {
        			buffer.append(cursor.getString(i) + ",");
        		}
        		buffer.append("\n");
        	} while (cursor.moveToNext());
    	}

    	cursor.close();
    	db.close();
	}
	
	/**
	 * Both bounds are inclusive, in milliseconds, and passed as string arguments for Date; rows
	 * come back sorted by Date. Returns null rather than an empty list when no row matches, so
	 * callers must check for null.
	 */
	public ArrayList<LatLng> getPath(long initialDate, long finalDate) {
		ArrayList<LatLng> path = null;
    	SQLiteDatabase db = null;
    	Cursor cursor = null;
		
    	try {
	   		
	    	db = dbHelper.getReadableDatabase();
	    	cursor = db.query("location", 
							  new String[] {"Latitude",
											"Longitude",
											"Date"},
							  " Date >= ? AND Date <= ?", 
							  new String[] {String.valueOf(initialDate), String.valueOf(finalDate)}, 
					    	  null, 
					    	  null, 
					    	  "Date");
	
	    	
	
	    	
	    	if (cursor.getCount() > 0) {
	    		path = new ArrayList<LatLng>();
	    		cursor.moveToFirst();
	    		
	    		while (!cursor.isAfterLast()) {
	    			// Columns 0 and 1 are Latitude and Longitude in the order the projection lists
	    			// them; Date is selected but not read.
	    			LatLng point = new LatLng(cursor.getDouble(0), cursor.getDouble(1));
	    			path.add(point);
	    			cursor.moveToNext();
	    		}
	    		
	    	}
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    		
    		if (db != null) {
    			
    			db.close();
    		}
    	}    	

    	return path;
		
	}	
	
	/**
	 * Returns every row ordered by _id as text: a header line, then the first four columns of each
	 * row, each followed by a comma. A row therefore reads like 3,1000,45.9,12.5, with a trailing
	 * comma. With no rows, only the header comes back.
	 */
	public String printLocations() {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("location");
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = queryBuilder.query(db, 
				null,
				null,
				null,
				null, 
				null, 
				"_id");
		
		
		StringBuffer out = new StringBuffer();
		out.append("ID,Date,Latitude,Longitude. \n");
    	
    	if (cursor.getCount() > 0) {
        	cursor.moveToFirst();
        	do {
        		for (int i=0; i < 4; i++) {
        			out.append(cursor.getString(i) + ",");
        		}
        		out.append("\n");
        	} while (cursor.moveToNext());
    	}

    	cursor.close();
    	db.close();
		

		return out.toString();
	}
	
	

	/**
	 * Stores the point with the current time in milliseconds as Date and the coordinates as given.
	 * Unlike the three-argument overload, it lets exceptions from opening the database reach the
	 * caller.
	 */
	public void saveItem(double latitude, double longitude) {
	    	ContentValues reg = new ContentValues();
	    	reg.put( "Date", System.currentTimeMillis() );
	    
	    	reg.put( "Latitude", latitude );
	    	reg.put( "Longitude", longitude );

	    	SQLiteDatabase db = null;
	    	try {
		    	db = dbHelper.getWritableDatabase();
		    	db.insert("location", null, reg);
	    	} finally {
	    		if (db != null) {
	    			db.close();
	    		}
	    	}
	}
	
	
	/**
	 * Inserts count synthetic points in one transaction, encrypting each coordinate through
	 * CryptoUtils with the value of getInternalDB, whereas saveItem stores plain doubles. Each
	 * step moves both coordinates by 0.00001, so a count of 3 writes offsets 0, 0.00001 and
	 * 0.00002 from the start point. The listener reports begin, commit or rollback through
	 * Utils.shortLong.
	 */
	public void saveItemForTesting(int count) {
					
	    	ContentValues reg = new ContentValues();
	  

	    	SQLiteDatabase db = null;
	    	try {
		    	db = dbHelper.getWritableDatabase();
		    	
		    	db.beginTransactionWithListener(new SQLiteTransactionListener() {
					@Override
					public void onRollback() {
						Utils.shortLong(" SAVING ROLLBACK");

					}
					
					@Override
					public void onCommit() {
						Utils.shortLong(" SAVING COMMIT");

					}
					
					@Override
					public void onBegin() {
						Utils.shortLong(" SAVING BEGIN");

					}
				});
		    	double latitude = 45.912910;
		    	double longitude = 12.501260;
		    	for (int i=0; i < count; ++i) {
			    	reg.put( "Date", System.currentTimeMillis() );
			    	int internalDB = CryptoUtils.getInstance(context).getInternalDB();
			    	reg.put( "Latitude", CryptoUtils.getInstance(context).encryptDouble(latitude, internalDB) );
			    	reg.put( "Longitude", CryptoUtils.getInstance(context).encryptDouble(longitude, internalDB) );
			    	latitude += 0.00001;
			    	longitude += 0.00001;
			    	db.insert("location", null, reg);
			    	// Cleared so each insert starts from an empty ContentValues.
			    	reg.clear();
		    	}
		    	
		    	db.setTransactionSuccessful();
	     	} catch (Exception e) {
				MessageUtility.printStackTrace(e);
	     	} finally {
	    		if (db != null) {
					// endTransaction has to run before close. It commits only if
					// setTransactionSuccessful was reached, so any exception in the loop rolls
					// back the whole batch.
					db.endTransaction();
	    			db.close();
	    		}
	    	}
	}
	
	/**
	 * Same as saveItem but with a Date given by the caller; exceptions are logged and swallowed,
	 * so the caller is not told when a save fails.
	 */
	public void saveItem(double latitude, double longitude, long date) {
    	ContentValues reg = new ContentValues();
    	reg.put( "Date", date );
    
    	reg.put( "Latitude", latitude);
    	reg.put( "Longitude", longitude );
    	SQLiteDatabase db = null;
    	try {
	    	db = dbHelper.getWritableDatabase();
	    	db.insert("location", null, reg);
    	} catch (Exception e) {
			MessageUtility.printStackTrace(e);
		} finally {
    		if (db != null) {
    			db.close();
    		}
    	}
}

	
	/**
	 * Returns all points ordered by Date with no time filter, or null when the table is empty.
	 */
	public ArrayList<LatLng> getPath() {
		ArrayList<LatLng> path = null;
    	SQLiteDatabase db = null;
    	Cursor cursor = null;
		try {
	    	db = dbHelper.getWritableDatabase();
	    	cursor = db.query("location", 
	    							  new String[] {"Latitude",
		    							  			"Longitude",
		    							  			"Date"}, 
							    	  null, 
							    	  null, 
							    	  null, 
							    	  null, 
							    	  "Date");
	    	if (cursor.getCount() > 0) {
	    		path = new ArrayList<LatLng>();
	    		cursor.moveToFirst();
	    		
	    		while (!cursor.isAfterLast()) {
	    			LatLng point = new LatLng(cursor.getDouble(0), cursor.getDouble(1));
	    			path.add(point);
	    			cursor.moveToNext();
	    		}
	    		
	    	}
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    		if (db != null) {
    			db.close();
    		}
    	}

    	return path;

	}
	

}
