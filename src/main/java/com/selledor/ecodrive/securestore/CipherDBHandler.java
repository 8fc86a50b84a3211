/*
 * Stores one user's login data and a log of timestamped GPS positions in a SQLCipher-encrypted
 * SQLite file, opened with a password built from a stored random salt and a configured salt and
 * hashed with SHA-256. getInstance creates one shared instance; the constructor derives the
 * password and loads the native SQLCipher libraries before any database access. User_Data is used
 * as a single-row table: insertUser refuses while any row exists, every update has no WHERE
 * clause, and each getter reads the first row through getUserData. The tracking table holds
 * positions keyed by FiatId, Vin and Trip; saveItemTrack writes them, getPath and getPathSize read
 * a date range, and deletePositionsForTrip removes one trip. Most methods open the database with
 * the derived password and close it again within the same call.
 */
package com.selledor.ecodrive.securestore;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torlelor.uconnectmobile.support.AppPreferences;
import com.selledor.ecodrive.SessionBean;
import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.integration.EcoDriveObjBean;
import com.selledor.ecodrive.util.Log;
import com.selledor.ecodrive.utils.ApplicationContextProvider;
import com.selledor.ecodrive.utils.EcodriveKeysHelper;
import com.selledor.ecodrive.utils.Functions;
import com.selledor.ecodrive.utils.MessageUtility;
import com.selledor.ecodrive.utils.Validator;
import com.google.android.gms.maps.model.LatLng;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * SQLCipher's SQLiteOpenHelper for the file securestore_ecodrive.db at schema version 2; every
 * open passes dbPassword, so the file stays unreadable without the same derived key.
 */
public class CipherDBHandler extends SQLiteOpenHelper {
    private static final String TAG = CipherDBHandler.class.getSimpleName();

    /**
     * Lookup keys handed to EcodriveKeysHelper.getCipherDbParameter to fetch the fallback password
     * and the second password part.
     */
    private static final String PASSWORD_DEFAULT_KEY = "dbPasswordDefault";
    private static final String PASSWORD_SALT_KEY = "dbPasswordSalt";


    /**
     * Shared instance created lazily by either getInstance overload; once set, it is returned from
     * then on, whatever context a later caller passes.
     */
    private static CipherDBHandler instance;
    /**
     * Hex SHA-256 password computed once in the constructor by getKey and passed to every
     * getWritableDatabase call in this class.
     */
    private String dbPassword = null;

    /**
     * Configured part appended after the random salt inside getKey; passwordDefault is read there
     * only on the branch where the random part is null.
     */
    private String passwordSalt;
    private String passwordDefault;

    /**
     * Context used to load the SQLCipher libraries and, in deleteUser, to delete the database
     * file.
     */
    private Context context;

    /**
     * Name of the user table; the FIELD_ constants below are its column names, and getUserData
     * uses them as keys in the Hashtable it returns.
     */
    public static final String TABLE_USER_DATA = "User_Data";
    public static final String FIELD_USERNAME = "username";
    public static final String FIELD_FIATID = "fiatID";
    public static final String FIELD_ACCESSTOKEN = "access_token";
    public static final String FIELD_ENCRYPTEDTOKEN = "encrypted_token";
    public static final String FIELD_EXPIRATION = "token_expiration";
    public static final String FIELD_REFRESHTOKEN = "refresh_token";
    public static final String FIELD_FLAG_REMEMBERME = "flag";
    public static final String FIELD_AUTHCODE = "authorization_code";
    public static final String FIELD_DEFAULT_VIN = "default_vin";
    public static final String FIELD_NUMID = "numID";

    /**
     * Session map cached only by the no-argument getInstance in super-app mode.
     */
    private static HashMap<String, Object> session;


    // Constructor
    private CipherDBHandler() {
        // Version 2 makes the helper call onUpgrade when the file on disk was created at version
        // 1, and onCreate when no file exists.
        super(ApplicationContextProvider.getContext(), "securestore_ecodrive.db", null, 2);
        // In super-app mode the context is the delegate of the ECO_DRIVE_OBJ session entry, cast
        // to Activity; otherwise the application-wide context is used.
        if (Constants.LAUNCH_SUPER_APP) {
            EcoDriveObjBean ecoDriveObjBean = (EcoDriveObjBean) SessionBean.getInstance().getSession().get("ECO_DRIVE_OBJ");
            this.context = (Activity) ecoDriveObjBean.getDelegate();
        } else {
            context = ApplicationContextProvider.getContext();
        }
        // Both parameters must be loaded before getKey runs, because getKey reads passwordSalt and
        // passwordDefault.
        this.passwordSalt = EcodriveKeysHelper.getInstance(context).getCipherDbParameter(PASSWORD_SALT_KEY);
        this.passwordDefault = EcodriveKeysHelper.getInstance(context).getCipherDbParameter(PASSWORD_DEFAULT_KEY);
        this.dbPassword = getKey();
        // Native SQLCipher libraries must be loaded before the first getWritableDatabase call,
        // which happens only later, in the public methods.
        SQLiteDatabase.loadLibs(context);
    }

    // Constructor
    private CipherDBHandler(Context context) {
        // The caller's context serves both as the helper's context and for the key lookup.
        super(context, "securestore_ecodrive.db", null, 2);
        this.context = context;
        this.passwordSalt = EcodriveKeysHelper.getInstance(context).getCipherDbParameter(PASSWORD_SALT_KEY);
        this.passwordDefault = EcodriveKeysHelper.getInstance(context).getCipherDbParameter(PASSWORD_DEFAULT_KEY);
        this.dbPassword = getKey();
        SQLiteDatabase.loadLibs(context);
    }


    /**
     * synchronized so that two threads calling first at the same moment still build a single
     * instance; under LAUNCH_SUPER_APP the context comes from the session's delegate, otherwise
     * the no-argument constructor takes the application context.
     */
    public synchronized static CipherDBHandler getInstance() {
        if (instance == null) {
            if (Constants.LAUNCH_SUPER_APP) {
                session = SessionBean.getInstance().getSession();
                EcoDriveObjBean ecoDriveObjBean = (EcoDriveObjBean) session.get("ECO_DRIVE_OBJ");
                instance = new CipherDBHandler((Activity) ecoDriveObjBean.getDelegate());
            } else {
                instance = new CipherDBHandler();
            }
        }
        return instance;
    }

    /**
     * The context argument matters only when LAUNCH_SUPER_APP is set and no instance exists yet;
     * in the other mode it is ignored and the application context is used.
     */
    public synchronized static CipherDBHandler getInstance(Context context) {
        if (instance == null) {
            if (Constants.LAUNCH_SUPER_APP) {
                instance = new CipherDBHandler(context);
            } else {
                instance = new CipherDBHandler();
            }
        }
        return instance;
    }

    /**
     * Derives the database password: the first part is a random salt persisted in AppPreferences,
     * the second is passwordSalt, and the joined string is hashed with SHA-256 and rendered as
     * lowercase hex.
     */
    private String getKey() {

        Log.e(CipherDBHandler.class.getPackage().getName(), "CipherDB getKey");
        String passwordFirstPart = AppPreferences.getRandomSalt();
        // An empty preference means no salt has been saved yet; a random UUID with its hyphens
        // removed (32 hex characters) is generated and stored, so later launches rebuild the same
        // password. A different salt yields a different password from the one the existing file
        // was created with.
        if (passwordFirstPart.equals("")){
            passwordFirstPart = UUID.randomUUID().toString().replace("-","");
            AppPreferences.setRandomSalt(passwordFirstPart);
        }
        String originalKey = "";
        String secondPart = passwordSalt;
        if (passwordFirstPart == null) {
            originalKey = passwordDefault;
        } else {
            originalKey = (passwordFirstPart + secondPart);
        }
        String originalKeyHashed = originalKey;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] resultByte = md.digest(originalKey.getBytes());
            // Signum 1 reads the 32 digest bytes as a non-negative number, so toString(16)
            // produces no minus sign; leading zero nibbles are dropped, so the text can be shorter
            // than 64 characters.
            BigInteger temp = new BigInteger(1, resultByte);
            originalKeyHashed = temp.toString(16);

            // Restores only an even length: a digest starting with byte 0x0A gives "a…" of 63
            // characters, padded to "0a…" of 64; one starting 0x00 0x1F gives "1f…" of 62
            // characters, which is even and stays at 62.
            if (originalKeyHashed.length() % 2 != 0) {
                originalKeyHashed = "0" + originalKeyHashed;
            }

        } catch (NoSuchAlgorithmException nsaEx) {
            MessageUtility.printStackTrace(nsaEx);
        }
        return originalKeyHashed;
    }

    /**
     * Runs only when the file does not exist yet; it creates User_Data and the tracking table,
     * which already includes the Trip column added for version 2.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // table sql creation statement
        String TABLE_FEED = "CREATE TABLE IF NOT EXISTS tracking " + " (_id INTEGER PRIMARY KEY autoincrement, "
                + "FiatId TEXT, "
                + "Vin TEXT, "
                + "Date INTEGER, "
                + "Latitude TEXT, "
                + "Longitude TEXT, "
                + "Trip INTEGER);";
        // username is the primary key, so a second row with the same username is rejected; the
        // flag column is INTEGER and every other column is TEXT.
        String CREATE_USERDATA_TABLE = "CREATE TABLE "+ TABLE_USER_DATA + "("
                + FIELD_USERNAME + " TEXT PRIMARY KEY,"
                + FIELD_FIATID + " TEXT,"
                + FIELD_FLAG_REMEMBERME
                + " INTEGER,"+ FIELD_AUTHCODE + " TEXT,"
                + FIELD_ACCESSTOKEN + " TEXT,"
                + FIELD_ENCRYPTEDTOKEN + " TEXT,"
                + FIELD_REFRESHTOKEN + " TEXT,"
                + FIELD_EXPIRATION + " TEXT,"
                + FIELD_DEFAULT_VIN + " TEXT,"
                + FIELD_NUMID + " TEXT"
                + ")";
        // Both statements share one try, so if creating User_Data throws, tracking is not created
        // and the error is shown as a toast.
        try {
            db.execSQL(CREATE_USERDATA_TABLE);
            db.execSQL(TABLE_FEED);
        } catch (SQLException e) {
            MessageUtility.inlineDebug("DBHANDLER", MessageUtility.getExceptionMessage(e),
                    false, 6);
            MessageUtility.showShortToast("Error creating DB");
        }
    }

    /**
     * Handles the step from version 1 to 2 only; exceptions are caught and logged, not rethrown.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MessageUtility.inlineDebug(TAG, "onUpgrade oldVersion " + oldVersion + " newVersion " + newVersion);

        if (oldVersion < 2) {
            try {
                // Existing tracking rows are cleared before Trip is added, so no row from version
                // 1 is left with an empty Trip.
                db.delete("tracking", null, null);
                db.execSQL("ALTER TABLE tracking ADD COLUMN Trip INTEGER");
            } catch (Exception e) {
                MessageUtility.inlineDebug(TAG, "error on upgrade db :" + e.getMessage());
                MessageUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Stores the single user row with only username and flag; the other columns are filled by the
     * update methods. getUserDataCount returns -1 when reading fails, which is also non-zero, so a
     * failed count blocks the insert just as an existing row does.
     */
    public boolean insertUser(String username, int flag) {
        // Check: is there a user already stored in the database?
        if (getUserDataCount()!= 0) {
            MessageUtility.inlineDebug("DBHANDLER", "User already stored in TABLE_USER_DATA", false, 6);
            return false;
        }

        SQLiteDatabase db = this.getWritableDatabase(dbPassword);
        ContentValues cValues = new ContentValues();
        cValues.put(FIELD_USERNAME, username);
        cValues.put(FIELD_FLAG_REMEMBERME, flag);
        // insert returns -1 when the row is rejected, for example on a duplicate username.
        long rowId = db.insert(TABLE_USER_DATA, null,
                cValues);
        db.close();
        if (rowId == -1) {
            MessageUtility.inlineDebug("DBHANDLER", "Error saving user in TABLE_USER_DATA", false, 6);
            return false;
        }
        return true;
    }

    /**
     * The where clause "1" matches every row, so the whole User_Data table is emptied. If
     * SQLCipher throws, the entire file is deleted, which also drops all tracking data; the next
     * open recreates both tables through onCreate.
     */
    public void deleteUser() {
        try {
            SQLiteDatabase db = getWritableDatabase(dbPassword);
            db.delete(TABLE_USER_DATA, "1", null);
            db.close();
        } catch (SQLiteException e) {
            MessageUtility.printStackTrace(e);
            context.deleteDatabase("securestore_ecodrive.db");
        }
    }

    /**
     * Returns the number of tracking rows deleted for the trip, e.g. 40 for a trip with 40 saved
     * positions, or -1 when the delete throws.
     */
    public int deletePositionsForTrip(int trip) {
        MessageUtility.inlineDebug(TAG,"deletePositionsForTrip " + trip);
        int result = -1;
        SQLiteDatabase db = null;
        try{
            db = getWritableDatabase(dbPassword);
            result = db.delete("tracking", "Trip = ?",
                    new String[] { String.valueOf(trip) });
        } catch (SQLiteException e) {
            MessageUtility.inlineDebug(TAG,"Error occurred SQLiteException: " + e.getMessage());
        } catch (Exception e) {
            MessageUtility.inlineDebug(TAG,"Error occurred Exception: " + e.getMessage());
            // Without an open database, nothing can be rebuilt and -1 is returned.
            if (db == null) {
                return result;
            }
            // Dropping and recreating tracking erases the positions of every trip, not only the
            // requested one; result stays -1 on this path.
            db.execSQL("DROP TABLE IF EXISTS tracking");
            String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS tracking  (_id INTEGER PRIMARY KEY autoincrement, "
                    + "FiatId TEXT, "
                    + "Vin TEXT, "
                    + "Date INTEGER, "
                    + "Latitude TEXT, "
                    + "Longitude TEXT, "
                    + "Trip INTEGER);";
            try{
                db.execSQL(DATABASE_CREATE);
            } catch (SQLException sQLException) {
                MessageUtility.inlineDebug(TAG,"Error occurred SQLException: " + e.getMessage());
                MessageUtility.printStackTrace(sQLException);
                result = -1;
            }

        } finally {
            if(db != null) {
                db.close();
            }
        }
        return result;
    }

    public void printDBSummaryLog(String vin) {
    }



    /**
     * Writes the flag into every User_Data row and returns true only when at least one row
     * changed; an empty table or any thrown error gives false.
     */
    public boolean updateUserFlagField(int flag) {
        SQLiteDatabase db = null;
        long affectedRow = 0;
        try {
            db = this.getWritableDatabase(dbPassword);
            ContentValues cValues = new ContentValues();
            // The flag is stored as text, but the column's INTEGER affinity makes SQLite keep
            // numeric text as an integer, which getFlag parses back.
            cValues.put(FIELD_FLAG_REMEMBERME, ""+flag);
            affectedRow = db.update(CipherDBHandler.TABLE_USER_DATA, cValues, null, null);
            db.close();
        } catch (SQLiteException e) {
            MessageUtility.printStackTrace(e);
        } catch (Throwable t) {
            // any other failure is reported as no update
        }
        return (affectedRow > 0);


    }

    /**
     * Same update-all-rows pattern as updateUserFlagField, writing the authorization code; null is
     * stored as NULL.
     */
    public boolean updateAuthorizationCode(String authCode) {
        SQLiteDatabase db = null;
        long affectedRow = 0;
        try {
            db = this.getWritableDatabase(dbPassword);
            ContentValues cValues = new ContentValues();
            cValues.put(FIELD_AUTHCODE, authCode);
            affectedRow = db.update(CipherDBHandler.TABLE_USER_DATA, cValues, null, null);
            db.close();
        } catch (SQLiteException e) {
            MessageUtility.printStackTrace(e);
        } catch (Throwable t) {
            // any other failure is reported as no update
        }
        return (affectedRow > 0);
    }

    /**
     * synchronized on the shared instance, the same lock held by getUserData and getUserDataCount,
     * so a token write and those reads never run at the same time; the other update methods do not
     * take this lock.
     */
    public synchronized boolean updateTokenData(String accessToken, String encryptedToken, String refreshToken,
                                   long expiration) {
        MessageUtility.inlineDebug("DBHANDLER","called updateTokenData by"+Thread.currentThread().getName()+":"+Thread.currentThread().getId());
        SQLiteDatabase db = null;
        long affectedRow = 0;
        try {
            db = this.getWritableDatabase(dbPassword);
            ContentValues cValues = new ContentValues();
            cValues.put(FIELD_ACCESSTOKEN, accessToken);
            cValues.put(FIELD_ENCRYPTEDTOKEN, encryptedToken);
            cValues.put(FIELD_REFRESHTOKEN, refreshToken);
            // The long expiration goes into a TEXT column as its decimal digits; getExpiration
            // turns it back into a long with Long.parseLong.
            cValues.put(FIELD_EXPIRATION, expiration);
            affectedRow = db.update(CipherDBHandler.TABLE_USER_DATA, cValues, null, null);
            db.close();
        } catch (SQLiteException e) {
            MessageUtility.printStackTrace(e);
        } catch (Throwable t) {
            // any other failure is reported as no update
        }
        return (affectedRow > 0);
    }


    /**
     * A null or empty id returns false without opening the database; otherwise the id is written
     * to every User_Data row.
     */
    public boolean updateFiatID(String fiatID) {
        if(!Functions.stringIsNullOrEmpty(fiatID)) {
            MessageUtility.inlineDebug("DBHANDLER", "updating FiatId on SecureStore. Called by" + Thread.currentThread().getName() + ":" + Thread.currentThread().getId());
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase db = null;
            long affectedRow = 0;
            try {
                db = this.getWritableDatabase(dbPassword);
                ContentValues cValues = new ContentValues();
                cValues.put(FIELD_FIATID, fiatID);
                affectedRow = db.update(CipherDBHandler.TABLE_USER_DATA, cValues, null, null);
                db.close();
            } catch (SQLiteException e) {
                MessageUtility.printStackTrace(e);
            } catch (Throwable t) {
                // any other failure is reported as no update
            }
            if (affectedRow > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the other updates, no exception is caught here, so a failure to open or update
     * reaches the caller; a null VIN is written as NULL.
     */
    public boolean updateDefaultVIN(String vinNumber) {
        SQLiteDatabase.loadLibs(context);
        SQLiteDatabase db = this.getWritableDatabase(dbPassword);
        ContentValues cValues = new ContentValues();
        cValues.put(FIELD_DEFAULT_VIN, vinNumber);
        long affectedRow = db.update(CipherDBHandler.TABLE_USER_DATA, cValues, null, null);
        db.close();
        if (affectedRow > 0) {
            return true;
        }
        return false;
    }

    /**
     * Same guard and update-all-rows pattern as updateFiatID, writing numID.
     */
    public boolean updateNumID(String numID) {
        if(!Functions.stringIsNullOrEmpty(numID)) {
            MessageUtility.inlineDebug("DBHANDLER", "updating NumId on SecureStore. Called by" + Thread.currentThread().getName() + ":" + Thread.currentThread().getId());
            SQLiteDatabase db = null;
            long affectedRow = 0;
            try {
                SQLiteDatabase.loadLibs(context);
                db = this.getWritableDatabase(dbPassword);
                ContentValues cValues = new ContentValues();
                cValues.put(FIELD_NUMID, numID);
                affectedRow = db.update(CipherDBHandler.TABLE_USER_DATA, cValues, null, null);
                db.close();
            } catch (SQLiteException e) {
                MessageUtility.printStackTrace(e);
            } catch (Throwable t) {
                // any other failure is reported as no update
            }
            if (affectedRow > 0)
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * Each getter reads the whole first row through getUserData and returns null for any column
     * left out of that map, including when the table is empty.
     */
    public String getUsername() {
        Hashtable<String, String> userData = getUserData();
        MessageUtility.inlineDebug("USERDATA","debug");
        String username = userData.get(FIELD_USERNAME);
        return username;
    }

    public String getAuthrorizationCode() {
        Hashtable<String, String> userData = getUserData();
        return userData.get(FIELD_AUTHCODE);
    }

    public String getAccessToken() {
        Hashtable<String, String> userData = getUserData();
        return userData.get(FIELD_ACCESSTOKEN);
    }

    public String getEncryptedToken() {
        Hashtable<String, String> userData = getUserData();
        return userData.get(FIELD_ENCRYPTEDTOKEN);
    }

    public String getFiatID() {
        Hashtable<String, String> userData = getUserData();
        return userData.get(FIELD_FIATID);
    }

    /**
     * Integer.parseInt throws NumberFormatException when the flag is missing from the map, e.g.
     * when no user row exists.
     */
    public int getFlag() {
        Hashtable<String, String> userData = getUserData();
        return Integer.parseInt(userData.get(FIELD_FLAG_REMEMBERME));
    }

    /**
     * Returns 0 when no expiration is stored, so callers see a time of 0 rather than null.
     */
    public long getExpiration() {
        long expiration = 0;
        String expirationString = getUserData().get(FIELD_EXPIRATION);
        if (expirationString != null) {
            expiration = Long.parseLong(expirationString);
        }
        return expiration;
    }

    public String getRefreshToken() {
        Hashtable<String, String> userData = getUserData();
        return userData.get(FIELD_REFRESHTOKEN);
    }

    public String getDefaultVIN() {
        Hashtable<String, String> userData = getUserData();
        return userData.get(FIELD_DEFAULT_VIN);
    }


    public String getNumID() {
        Hashtable<String, String> userData = getUserData();
        return userData.get(FIELD_NUMID);
    }


    /**
     * Copies the first User_Data row into a Hashtable keyed by column name. A column is added only
     * when the Validator accepts its name and its text value, so rejected columns are simply
     * absent; on any error the map holds whatever was copied before the failure.
     */
    public synchronized Hashtable<String, String> getUserData() {
        Hashtable<String, String> userData = new Hashtable<String, String>();
        try {
            SQLiteDatabase db = getWritableDatabase(dbPassword);
            Cursor cursor = db.query(TABLE_USER_DATA, null, null, null,
                    null, null, null);
            // moveToFirst is false on an empty table, and the empty map is returned.
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getType reports the storage class of the value in this row; INTEGER values
                    // must pass the number check, and every other type must pass the string check.
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        if (Validator.isValidString(cursor.getColumnName(i)) &&
                                Validator.isValidNumber(cursor.getString(i))) {
                            userData.put(cursor.getColumnName(i), cursor
                                    .getString(i));
                        }
                    } else {
                        if (Validator.isValidString(cursor.getColumnName(i)) &&
                                Validator.isValidString(cursor.getString(i))) {
                            userData.put(cursor.getColumnName(i), cursor
                                    .getString(i));
                        }
                    }
                }
            }
            cursor.close();
            db.close();
        } catch (SQLiteException e) {
            MessageUtility.printStackTrace(e);
        } catch (Throwable t) {
            // any other failure returns what was read so far
        }
        return userData;
    }

    /**
     * Returns the User_Data row count, or -1 when opening or querying fails; insertUser relies on
     * this being 0 before adding a user.
     */
    public synchronized int getUserDataCount() {
        int result = -1;
        try {
            SQLiteDatabase db = getWritableDatabase(dbPassword);
            Cursor cursor = db.query(TABLE_USER_DATA, null, null, null,
                    null, null, null);

            result = cursor.getCount();

            cursor.close();
            db.close();
        } catch (SQLiteException e) {
            MessageUtility.printStackTrace(e);
        } catch (Throwable t) {
            // any other failure returns the current count value
        }
        return result;
    }

    /**
     * The Date column gets the current time in milliseconds at insert time, not a caller-supplied
     * time; the result of insert is only logged, and exceptions propagate to the caller after the
     * finally block closes the database.
     */
    public void saveItemTrack(String uuid,String vin,double latitude,double longitude, int trip){
        MessageUtility.inlineDebug(TAG,"saveItemTrack: fiatid["+uuid+"] vin["+vin+"] latitude["+latitude+"] longitude["+longitude+"] Time ["
                +new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(System.currentTimeMillis())+"]");
        ContentValues initialValues = new ContentValues();
        initialValues.put("FiatId", uuid);
        initialValues.put("Vin", vin);
        initialValues.put("Date", System.currentTimeMillis());
        initialValues.put("Latitude", latitude);
        initialValues.put("Longitude", longitude);
        initialValues.put("Trip", trip);

        long result = -1;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase(dbPassword);
            result = db.insert("tracking", null, initialValues);
            MessageUtility.inlineDebug(TAG,"Insert saveItemTrack result:"+result);
        } finally {
            if(db!=null) {
                db.close();
            }
        }
    }

    /**
     * Returns the stored positions for one FiatId and Vin whose Date lies within
     * dateStart..dateEnd inclusive, oldest first. With rows at 1000, 2000 and 3000 and a range of
     * 1500..3000, it returns the last two points.
     */
    public ArrayList<LatLng> getPath(String uuid, String vin, long dateStart, long dateEnd){
        MessageUtility.inlineDebug(TAG,"getPath: fiatid["+uuid+"] vin["+vin+"]" +
                " dateStart["+new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(dateStart)+"]" +
                " dateEnd["+new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(dateEnd)+"]");


        ArrayList<LatLng> result = new ArrayList<>();

        Cursor cursor = null;
        SQLiteDatabase db = null;

        Cursor cursor_t = null;
        try{
            db = getWritableDatabase(dbPassword);
            

            // The date bounds are bound as strings, but because the Date column has INTEGER
            // affinity SQLite compares them as numbers, so the range check is numeric.
            cursor = db.query("tracking", new String[]{"Latitude",
                            "Longitude","Date"},
                    "FiatId = ? AND "
                            + "Vin = ? AND "
                            + "Date >= ? AND "
                            + "Date <= ?",
                    new String[]{uuid,vin, String.valueOf(dateStart), String.valueOf(dateEnd)}
                    , null, null, "Date ASC");

            if(cursor.getCount()>0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Latitude and Longitude sit in TEXT columns, and getDouble converts the
                    // stored text back to a double; the Date column is selected but not read.
                    double latitude = cursor.getDouble(0);
                    double longitude = cursor.getDouble(1);
                    result.add(new LatLng(latitude, longitude));
                    cursor.moveToNext();
                }
            }

            // Second query over all dates for the same pair only logs each row; it does not change
            // the returned list.
            cursor_t = db.query("tracking", new String[]{"Latitude",
                            "Longitude","Date"},
                    "FiatId = ? AND "
                            + "Vin = ? "
            ,new String[]{uuid,vin}
                    , null, null, "Date ASC");

            cursor_t.moveToFirst();
            if (cursor_t.getCount() > 0 && cursor_t.getColumnCount() > 0) {
                while (!cursor_t.isAfterLast()) {
                    MessageUtility.inlineDebug("OP5158 TEST", "getPath data: " + cursor_t.getDouble(0) + "," + cursor_t.getDouble(1) + "," + cursor_t.getString(2));
                    cursor_t.moveToNext();
                }
            }



        } catch (SQLiteException e){
            // On a SQLiteException the list holds only the points added before the failure, often
            // none.
            MessageUtility.inlineDebug(TAG,"Error occurred: "+e.getMessage());
        } finally {
            if(cursor_t!=null) {
                cursor_t.close();
            }
            if(cursor!=null) {
                cursor.close();
            }
            if(db!=null) {
                db.close();
            }
        }
        MessageUtility.inlineDebug(TAG,"getPath result:"+result);
        return result;
    }

    /**
     * Counts the same rows that getPath would return for these arguments; it returns 0 when none
     * match or when a SQLiteException occurs.
     */
    public int getPathSize(String uuid, String vin, long dateStart, long dateEnd){
        MessageUtility.inlineDebug(TAG,"getPathSize: fiatid["+uuid+"] vin["+vin+"]" +
                " dateStart["+new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(dateStart)+"]" +
                " dateEnd["+new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(dateEnd)+"]");

        int result = 0;
        Cursor cursor = null;
        Cursor cursor_t = null;
        SQLiteDatabase db = null;
        try{
            db = getWritableDatabase(dbPassword);

            cursor = db.rawQuery("SELECT COUNT(*) FROM tracking "
                    + "WHERE FiatId = ? AND "
                    + "Vin = ? AND "
                    + "Date >= ? AND "
                    + "Date <= ?"
                ,new String[]{uuid,vin, String.valueOf(dateStart), String.valueOf(dateEnd)});

            // COUNT(*) always yields exactly one row, so the guard below passes whenever the query
            // succeeds.
            cursor.moveToFirst();
            if(cursor.getCount()>0&&cursor.getColumnCount()>0) {
                result = cursor.getInt(0);
            }

            // Count across every date for the pair, used only for the log line below and not
            // returned.
            cursor_t = db.rawQuery("SELECT COUNT(*) FROM tracking "
                            + "WHERE FiatId = ? AND "
                            + "Vin = ?"
                    ,new String[]{uuid,vin});

            cursor_t.moveToFirst();
            if (cursor_t.getCount() > 0 && cursor_t.getColumnCount() > 0) {
                MessageUtility.inlineDebug("OP5158 TEST", "getPathSize all:" + cursor_t.getInt(0));
            }else {
                MessageUtility.inlineDebug("OP5158 TEST", "getPathSize all: none");
            }

        } catch (SQLiteException e){
            MessageUtility.inlineDebug(TAG,"Error occurred: "+e.getMessage());
        } finally {
            if (cursor_t != null) {
                cursor_t.close();
            }
            if(cursor!=null) {
                cursor.close();
            }
            if(db!=null) {
                db.close();
            }
        }
        MessageUtility.inlineDebug(TAG,"getPathSize result: "+result);
        return result;
    }

}
