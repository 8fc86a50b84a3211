/*
 * Stores location points in the "location" table with each coordinate encrypted separately.
 * saveItem encrypts with the key from CryptoUtils.getInternalDB() and stamps the row with the
 * current time in milliseconds. getItems and getFakePath read rows back and decrypt them with a
 * key fetched the same way. removeItems deletes every row up to a timestamp. Each method opens its
 * own database handle and closes it in a finally block, so no connection is held between calls.
 */
package com.selledor.ecodrive.location.internalDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteTransactionListener;

import com.selledor.ecodrive.location.Location;
import com.selledor.ecodrive.util.CryptoUtils;
import com.selledor.ecodrive.util.Utils;
import com.selledor.ecodrive.utils.MessageUtility;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class InternalLocationStore {
    /**
     * Passed to getItems as the query's LIMIT, so each call returns at most 50 rows; it is static
     * but not final.
     */
    private static int LIMIT_NUMBER_ELEMENTS = 50;

    /**
     * Each method asks this helper for a fresh database and closes it itself.
     */
    private InternalDatabaseHelper dbHelper;
    private Context context;

    public InternalLocationStore (Context context){
        this.context= context;
        this.dbHelper = new InternalDatabaseHelper(context);
    }

    /**
     * Returns every stored point as a LatLng, sorted by Date in ascending order. In the
     * projection, column 0 is Latitude and column 1 is Longitude; Date is selected but only the
     * orderBy uses it. An empty table gives an empty list.
     */
    public ArrayList<LatLng> getFakePath() {
        Utils.hardLong("getFakePath");
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query("location",new String[] {"Latitude", "Longitude", "Date"},null, null, null, null,"Date");
            ArrayList<LatLng> arrayList = new ArrayList<LatLng>();
            Utils.hardLong("getFakePath count: " + cursor.getCount());
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){

                    // The key is fetched again for every row, and the same key decrypts both
                    // coordinates.
                    int internalDbKey = CryptoUtils.getInstance(context).getInternalDB();
                    arrayList.add(new LatLng(CryptoUtils.getInstance(context).decryptDouble(cursor.getString(0), internalDbKey),
                            CryptoUtils.getInstance(context).decryptDouble(cursor.getString(1), internalDbKey)));
                    cursor.moveToNext();
                }
            }
            return arrayList;

        } catch (SQLiteException e) {
            // Rethrown unchanged; the finally block still closes the cursor and the database
            // first.
            throw e;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * Reads up to LIMIT_NUMBER_ELEMENTS rows with all columns. No orderBy is given, so rows come
     * in whatever order SQLite returns them. Exceptions reach the caller after the cursor and
     * database are closed.
     */
    public ArrayList<Location> getItems() {

        Location location;
        ArrayList<Location> arrayLocations = new ArrayList<Location>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();

            // A null projection returns the columns in CREATE TABLE order: 0 _id, 1 Date, 2
            // Latitude, 3 Longitude.
            cursor = db.query(
                    "location",
                    null,   // all columns
                    null,
                    null,
                    null,
                    null,
                    null,
                    String.valueOf(LIMIT_NUMBER_ELEMENTS)
            );

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    location = new Location();
                    // Date holds the millisecond timestamp that saveItem wrote.
                    location.setTime(cursor.getLong(1));

                    // Decrypt Latitude and Longitude
                    int internalDbKey = CryptoUtils.getInstance(context).getInternalDB();
                    // Column indexes: 1 = Date, 2 = Latitude, 3 = Longitude
                    location.setLatitude(CryptoUtils.getInstance(context).decryptDouble(cursor.getString(2), internalDbKey));
                    location.setLongitude(CryptoUtils.getInstance(context).decryptDouble(cursor.getString(3), internalDbKey));
                    arrayLocations.add(location);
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

        return arrayLocations;
    }

    /**
     * Deletes every row whose Date is at or before the argument. Example: with rows dated 1000,
     * 2000 and 3000, an argument of 2000 deletes two rows and returns true, while 500 deletes none
     * and returns false. A SQLiteException is logged and also returns false.
     */
    public boolean removeItems(long timestampToDelete) {
        SQLiteDatabase db = null;
        // The bound text is compared with the INTEGER-affinity Date column, so SQLite converts it
        // to a number before comparing.
        String[] dateToDelete = {String.valueOf(timestampToDelete)};
        int nr = 0;

        try {
            db = dbHelper.getWritableDatabase();
            nr = db.delete(
                    "location",
                    "Date" + " <= ?",
                    dateToDelete
            );
            Utils.shortLong("REMOVED ITEMS FROM internal db " + nr);

            return nr != 0;

        } catch (SQLiteException e) {
            MessageUtility.printStackTrace(e);
            return false;

        } finally {

            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Saves one point stamped with the current time. Encryption runs before the database is
     * opened. A SQLiteException on open or insert is logged and swallowed, so the caller is not
     * told that the point was dropped.
     */
    public void saveItem(double latitude, double longitude ){

        SQLiteDatabase db = null;

        ContentValues values = new ContentValues();

        // Encrypt Latitude and Longitude
        int internalDbKey = CryptoUtils.getInstance(context).getInternalDB();
        // This is the value that removeItems compares against.
        values.put("Date", System.currentTimeMillis());
        values.put("Latitude", CryptoUtils.getInstance(context).encryptDouble(latitude, internalDbKey));
        values.put("Longitude", CryptoUtils.getInstance(context).encryptDouble(longitude, internalDbKey));

        try {
            db = dbHelper.getWritableDatabase();
            db.insert(
                    "location",
                    null,
                    values);
            Utils.shortLong(" SAVEITEM Successful" + " latitude: " + latitude
                    + " longitude: " + longitude
                    + " data: " + values.get("Date"));

        } catch(SQLiteException e) {
            Utils.shortLong(" SAVEITEM FAILED " + latitude + " " + longitude);
            Utils.d("InternalLocationStore: saveItem: database is locked or cannot be accessed. Locations lost.");
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * Inserts nr encrypted rows in one transaction, starting from fixed coordinates and adding
     * 0.00001 to each per row. For nr = 3 the rows are (12.50126, 45.91291), (12.50127, 45.91292)
     * and (12.50128, 45.91293). An nr of zero or less inserts nothing.
     */
    public void saveItemForTesting(int nr) {
        SQLiteDatabase db = null;

        try {
            ContentValues values = new ContentValues();
            db = dbHelper.getWritableDatabase();

            // The listener only logs begin, commit and rollback.
            db.beginTransactionWithListener(new SQLiteTransactionListener() {
                @Override
                public void onBegin() { Utils.shortLong(" SAVING BEGIN"); }
                @Override
                public void onCommit() { Utils.shortLong(" SAVING COMMIT"); }
                @Override
                public void onRollback() { Utils.shortLong(" SAVING ROLLBACK"); }
            });

            double lat = 12.501260;
            double lg  = 45.912910;

            for (int i = 0; i < nr; i++) {
                // Encrypt Latitude and Longitude
                int internalDbKey = CryptoUtils.getInstance(context).getInternalDB();
                values.put("Date", System.currentTimeMillis());
                values.put("Latitude", CryptoUtils.getInstance(context).encryptDouble(lat, internalDbKey));
                values.put("Longitude", CryptoUtils.getInstance(context).encryptDouble(lg, internalDbKey));
                db.insert(
                        "location",
                        null,
                        values);

                lat = lat + 0.00001;
                lg  = lg  + 0.00001;

                // Clearing the values means each iteration starts from an empty set.
                values.clear();
            }

            // Reached only after every insert succeeds. If a SQLiteException escapes the loop,
            // this line is skipped and endTransaction rolls back every row.
            db.setTransactionSuccessful();

        } catch(SQLiteException e) {
            MessageUtility.printStackTrace(e);
        } finally {
            if (db != null) {
                // endTransaction has to run before close; it commits only if
                // setTransactionSuccessful was reached.
                db.endTransaction();
                db.close();
            }
        }
    }

}
