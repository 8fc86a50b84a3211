/*
 * Opens a local SQLite file at schema version 1 and, when it is first created, builds a single
 * "location" table with an auto-incrementing _id, an INTEGER Date and TEXT Latitude and Longitude
 * columns.
 */
package com.selledor.ecodrive.location.internalDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selledor.ecodrive.util.Log;

public class InternalDatabaseHelper extends SQLiteOpenHelper {

    public InternalDatabaseHelper(Context context) {
        super(context, "synch.internal.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE_LOCATION = "CREATE TABLE IF NOT EXISTS " + "location" + " ( "
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "Date" + " INTEGER, "
                + "Latitude" + " TEXT, "
                + "Longitude" + " TEXT);";

        db.execSQL(CREATE_TABLE_LOCATION);
        Log.i("synch.internal.db", "INTERNAL DATABASE created");

        }



    /**
     * Left empty, so raising the version passed to super leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
