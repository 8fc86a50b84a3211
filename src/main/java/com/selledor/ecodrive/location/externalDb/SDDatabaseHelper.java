/*
 * Keeps the location table in a database file in an "iFiat" folder under the external storage
 * directory. When that file is missing, the constructor creates the folder, the file and the
 * table. Both database getters open that path directly and return a new handle each time. Because
 * of this, the name and version given to the superclass do not decide which file is used, and
 * callers must close what they receive.
 */
package com.selledor.ecodrive.location.externalDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.selledor.ecodrive.util.Log;
import com.selledor.ecodrive.utils.MessageUtility;

import java.io.File;

public class SDDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Full path to the database file on external storage, built in the constructor.
	 */
	private String myPath;
	private static final String DB_FILENAME = "external.db";

	public SDDatabaseHelper(Context context) {
		super(context, "synch." + DB_FILENAME, null,1);
		myPath = Environment.getExternalStorageDirectory() + File.separator + "iFiat" + File.separator + DB_FILENAME;
		SQLiteDatabase db = null;
		// Only the file's existence is checked; an existing file is assumed to already hold the
		// table.
		if (!isExternalDBAlreadyCreated()) {
			try {
				Log.i(DB_FILENAME, "creating db external");
				// openOrCreateDatabase needs the parent folder to exist, so it is created first.
				new File(myPath).getParentFile().mkdirs();
				db = SQLiteDatabase.openOrCreateDatabase(myPath, null);
				createTable(db);
			} catch (SQLiteException e) {
				Log.i(DB_FILENAME, "impossible to open or create external db");
				MessageUtility.printStackTrace(e);
				// The error is logged and thrown again, and the finally block still closes any
				// handle that was opened.
				throw e;
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Opens the file read-only only to confirm that it can be opened; a failure is logged and
	 * thrown again.
	 */
	private void checkDB() {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
			Log.i(DB_FILENAME, "checking db done");
		} catch (SQLiteException e) {
			Log.i(DB_FILENAME, "OpenDatabase error");
			MessageUtility.printStackTrace(e);
			throw e;
		}
		if (db != null) {
			Log.i(DB_FILENAME, "Closing db");
			db.close();
		}
	}

	private void createTable(SQLiteDatabase db) {
		if (db != null) {
			Log.i(DB_FILENAME, "CREATE  external db");
			onCreate(db);
		}
	}

	private boolean isExternalDBAlreadyCreated() {

		File file = new File(myPath);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each call opens a new read-only handle at myPath and does not cache it.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY);
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Latitude and Longitude are TEXT because they hold encrypted strings. IF NOT EXISTS makes a
	 * repeat call do nothing.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE IF NOT EXISTS ");
		buffer.append("location ");
		buffer.append(" (_id INTEGER PRIMARY KEY autoincrement, ");
        buffer.append("Date INTEGER, ");
        buffer.append("Latitude TEXT, ");
        buffer.append("Longitude TEXT);");
		database.execSQL(buffer.toString());
		Log.i(DB_FILENAME, "External database created");
	}

	/**
	 * Dropping the table discards all stored positions before the empty table is recreated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS location");
		onCreate(db);
	}

}
