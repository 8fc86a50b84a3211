/*
 * Reads and writes the "bluetooth" SQLite table, which pairs a VehicleID with a MacAddress. Each
 * method opens its own database from the DatabaseHelper and closes it, with any cursor, in a
 * finally block, so no connection outlives a call.
 */
package com.selledor.ecodrive.bluetooth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.selledor.ecodrive.database.DatabaseHelper;

public class BluetoothStore {

	private DatabaseHelper dbHelper;

	public BluetoothStore(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Exact-match lookup: returns the stored address equal to mac, or "" when no row matches.
	 * Duplicate rows give the first returned row.
	 */
	public String getMacAddress(final String mac){

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("bluetooth");

		String macAddress = "";
		
		String columns[] = new String[] {"MacAddress"}; //Returned columns
		String where = "MacAddress = ?"; //Where clause
		String[] whereArgs = new String[]{mac};

		SQLiteDatabase db = null; //Database
		Cursor c = null;

		try{
			db = dbHelper.getReadableDatabase();

			c = qb.query(db, columns, where, whereArgs,
					null, null, null);
			
			if (c.getCount() > 0) {
				c.moveToFirst();
				macAddress = c.getString(0);
			}
		}
		finally
		{
			if(c != null)
				c.close();
			if(db != null)
				db.close();                
		}
		
		return macAddress;
	}

	/**
	 * Uses LIKE rather than =, so '%' and '_' in macAddress act as wildcards. It returns true when
	 * at least one row matches.
	 */
	public boolean isAssociate(final String macAddress){
		SQLiteDatabase database = null;  //Database
		
		boolean status = true;
		
		Cursor c = null;

		try{
			database = dbHelper.getReadableDatabase();

			c = database.query(
					"bluetooth",//Table
					null, //Columns
					"MacAddress LIKE ?", //Where clause
					new String[]{ macAddress }, //Where clause values
					null, null, null);
						
			if (c == null || c.getCount() <= 0) {
				status = false;
			}
		}finally{
			if(database != null)
				database.close();
			if(c != null)
				c.close();
		}

		return status;
	}
	
	/**
	 * Both values are trimmed before insert, so a caller passing " AA " stores "AA"; a null
	 * argument throws before the database is opened.
	 */
	public void saveMACAddress(String name, String macAddress) {
		ContentValues values = new ContentValues();
		values.put("VehicleID", name.trim());
		values.put("MacAddress", macAddress.trim());

		SQLiteDatabase database = null;
		try {
			database = dbHelper.getWritableDatabase();
			database.insert("bluetooth", null, values);

		} finally {
			if (database != null)
				database.close();
		}
	}
}
