package com.selledor.ecodrive.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.widget.Toast;

import com.selledor.ecodrive.BackupZipService;
import com.selledor.ecodrive.model.registry.Colour;
import com.selledor.ecodrive.securestore.CipherDBHandler;
import com.selledor.ecodrive.utils.AESCrypt;
import com.selledor.ecodrive.utils.MessageUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Utility class to handle the application-wide utility methods
 */
public final class Utils {

    private static Handler mHandler;

    /**
     * Application TAG for the logging.
     */
    public static final String TAG = "com.selledor.ecodrive";

    /***
     * This Map contains all the Typefaces used in the application.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    /***
     * This is the Context variable reference, used by the Utils class to access
     * some platform specific objects and information.
     */
    private static Context mContext;
    private static CipherDBHandler dbHandler;

    /**
     * Name of the subfolder within the folder root where it can be found the car image
     */
    public static final String CAR_IMAGE_FOLDER = "Car_Image";

    /**
     * Utility class has private constructor. This object need not be
     * instantiated, since all the utility methods are static
     */
    private Utils() {

    }

    /**
     * Creates a byte array normalized.
     *
     * @param data the data
     * @return the string
     */
    public static String byteArrayToHexString(final byte[] data) {
        // Each byte becomes exactly two hex digits, so the capacity is length * 2. A null array
        // throws here.
        final StringBuffer buffer = new StringBuffer(data.length * 2);

        for (int i = 0; i < data.length; i++) {
            // Masking makes the byte unsigned, so -1 gives 255 and "FF" rather than a negative
            // value.
            final int low = (data[i] & 0xff);

            // Pads single-digit values so 0x0A gives "0A", not "A".
            if (low < 16) {
                buffer.append('0');
            }
            buffer.append(Integer.toHexString(low));
        }
        return buffer.toString().toUpperCase();
    }

    /**
     * Check if the zip file has been deleted and, in that case, launch the backup service
     *
     * @param activity
     */
    public static void checkUnzipFileBackup(Activity activity) {
        hardLong("check the zip file");
        // The backup service starts only when the directory tree is missing.
        if (!EcoDriveFileUtils.directoryTreeThere()) {
            hardLong("Launch service....");
            Intent unzipFileIntent = new Intent(activity, BackupZipService.class);
            activity.startService(unzipFileIntent);
        }
    }

    /**
     * Check if the CipherDB is valid, if not try to delete DB files.
     */
    public static void checkValidDB(Context context) {
        try {
            // Any exception from getInstance, not only a missing algorithm, leads to deleting the
            // four databases below. dbHandler keeps its previous value in that case.
            dbHandler = CipherDBHandler.getInstance();
        } catch (Exception e) {
            MessageUtility.printStackTrace(e);
            Log.e(CipherDBHandler.class.getPackage().getName(), "CipherDB NoSuchAlgorithmException - DELETE DATABASES");
            // Delete failures are only logged, so the caller cannot tell whether the files are
            // gone.
            try {

                // Delete the database files.
                context.deleteDatabase("securestore_ecodrive.db");
                context.deleteDatabase("ecodrive.db");
                context.deleteDatabase("synch.internal.db");
                context.deleteDatabase("synch.external.db");

            } catch (Exception ex) {
                Log.e(CipherDBHandler.class.getPackage().getName(), "CipherDB deleteDatabase crash: " + ex.getMessage());
                MessageUtility.printStackTrace(ex);
            }
        }

    }

    /**
     * Logs a message using the Android device logger
     *
     * @param message Message to be logged into LogCat
     */
    public static void d(String message) {
        Log.d(TAG, message);
    }

    /**
     * Checks if the file exists at the requested path. If not, creates a new one.
     *
     * @param location
     *            Path of the directory to be created.
     * @return true, if the directory is correctly created or has already been created.
     */
    public static boolean directoryExists(String location) {
        File folder = new File(location);
        boolean result = false;

        if (folder.exists()) {
            // A plain file is in the way, and mkdirs cannot create a directory over it, so this
            // returns false.
            if (!folder.isDirectory()) {
                result = folder.mkdirs();
            } else {
                result = true;
            }
        } else {
            result = folder.mkdirs();
        }
        return result;
    }

    /**
     * Returns the String transformed with the first character UpperCase.
     *
     * @param s String to be transformed.
     * @return String s transformed
     */
    public static String firstCharUpperCase(String s) {

        if (s == null || s.length() == 0) {
            return s;
        }

        // The rest of the string is lowercased, so "hELLO" becomes "Hello". Null and "" are
        // returned as given.
        return Character.toUpperCase(s.charAt(0))
                + (s.length() > 1 ? s.substring(1).toLowerCase() : "");
    }

    /**
     * Returns the version of the application (string)
     *
     * @param context
     * @return
     */
    public static final String getAppVersion(Context context) {
        String ver = "Version Unknown";
        try {
            // versionName comes from the manifest. A missing package leaves "Version Unknown".
            ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return ver;
    }

    /**
     * Get the application base directory.
     *
     * @param context
     * @return String, the application directory.
     */
    public static String getApplicationDirectory(Context context) {
        return context.getFilesDir().toString() + File.separator;
    }

    /**
     * Given COLOUR list and COLOUR name, get the COLOUR id.
     *
     * @param colours
     * @param colour
     * @return String the id of the requested COLOUR (8 default if error).
     */
    public static String getColorID(Colour[] colours, String colour) {

        if (colours != null) {
            for (int i = 0; i < colours.length; i++) {
                // The match is exact and case-sensitive, and the first hit wins. A null colour or
                // list gives "8".
                if (colours[i].getName().equals(colour)) {
                    return colours[i].getId();
                }
            }
        }

        return "8";
    }

    public static String getDeviceID() {
        // Requires setContext to have run first, as does every use of mContext.
        return Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Converts the device independent pixel resource given in the argument to
     * the actual pixel (size in to match to the device's resolution)
     *
     * @param context
     * @param dip
     *            The dip to be converted to pixel
     * @return The number of pixels for the device
     */
    public static int getDip(Context context, int dip) {
        Resources r = context.getResources();
        // Adding 0.5 rounds to the nearest pixel: 3 dip at density 1.5 is 4.5, which becomes 5.
        int px = (int) (dip * r.getDisplayMetrics().density + 0.5f);

        return px;
    }

    /**
     * Return the display density of the device orientation
     * @return
     */
    public static float getDisplayDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Return the height in pixels of the screen.
     * @param context
     * @return
     */
    public static float getDisplayHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Return the width in pixels of the screen.
     * @param context
     * @return
     */
    public static float getDisplayWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Return the path of where images are stored in device.
     * @param context
     * @return
     */
    public static String getImageStoragePath(Context context, String fn, String extension) {
        // getApplicationDirectory already ends with a separator, so the path has a doubled
        // separator, which File accepts. Example: fn "abc" and extension "front" give
        // "<files>//Car_Image/abc_front.png".
        String path = Utils.getApplicationDirectory(context) + File.separator + CAR_IMAGE_FOLDER + File.separator + fn + "_" + extension + ".png";
        return path;
    }

    /**
     * Returns the language code according to the preferred language
     */
    public static int getLanguageCode() {

        // The map is rebuilt on every call.
        final HashMap<String, Integer> languages = new HashMap<String, Integer>();
        languages.put("cz", 1);
        languages.put("cs_CZ", 1);
        languages.put("cs", 1);
        languages.put("dk", 2);
        languages.put("da_DK", 2);
        languages.put("da", 2);
        languages.put("de", 3);
        languages.put("de_DE", 3);
        languages.put("nl", 4);
        languages.put("du_NL", 4);

        languages.put("en", 8);
        languages.put("en_CA", 5);
        languages.put("en_GB", 6);
        languages.put("en_IE", 7);
        languages.put("en_US", 8);

        languages.put("gr", 9);
        languages.put("el_GR", 9);
        languages.put("el", 9);
        languages.put("es", 10);
        languages.put("es_ES", 10);
        languages.put("fi", 11);
        languages.put("fi_FI", 11);

        languages.put("fr", 13);
        languages.put("fr_CA", 12);
        languages.put("fr_FR", 13);

        languages.put("hu", 14);
        languages.put("hu_HU", 14);
        languages.put("it", 15);
        languages.put("it_IT", 15);
        languages.put("pl", 16);
        languages.put("pl_PL", 16);
        languages.put("pt", 17);
        languages.put("pt_PT", 17);
        languages.put("sk", 18);
        languages.put("sk_SK", 18);
        languages.put("se", 19);
        languages.put("sv_SE", 19);
        languages.put("sv", 19);
        languages.put("tr", 20);
        languages.put("tr_TR", 20);
        languages.put("bg", 21);
        languages.put("bg_BG", 21);
        languages.put("hr", 22);
        languages.put("hr_HR", 22);
        languages.put("cy", 23);
        languages.put("el_CY", 23);
        languages.put("ee", 24);
        languages.put("et_EE", 24);
        languages.put("et", 24);
        languages.put("lv", 25);
        languages.put("lv_LV", 25);
        languages.put("lt", 26);
        languages.put("lt_LT", 26);
        languages.put("mt", 27);
        languages.put("en_MT", 27);
        languages.put("ro", 28);
        languages.put("ro_RO", 28);
        languages.put("si", 29);
        languages.put("sl_SI", 29);
        languages.put("sl", 29);
        languages.put("no", 30);
        languages.put("nb_NO", 30);
        languages.put("nb", 30);

        // Only the language part of the locale is used, for example "it" gives 15.
        String currentLanguage = Locale.getDefault().getLanguage();
        Integer languageCode = languages.get(currentLanguage);

        Utils.d("getLanguageCode found lang: " + currentLanguage + ", code: " + languageCode);

        // default 4 in case of not matching languages.
        if (languageCode == null) {
            // Any language not in the map, for example "ja", falls back to code 4.
            return 4;
        }

        return languageCode;
    }

    /**
     * Return the measure of the requested resource in pixels
     * @param resource
     * @return
     */
    public static int getMeasure(int resource) {
        return mContext.getResources().getDimensionPixelSize(resource);
    }

    /**
     * This method returns the number of Stars to be displayed in the RatingBar
     *
     * @param value
     *            the value to be converted into stars.
     * @return float number of Stars to be shown in the rating bar
     */
    public static float getStars(float value) {
        Log.d(TAG, "getStars method: " + value);
        // Ranges are closed at the top, so 3.0 gives 3 and 3.2 gives 3.5. Negative values give 1,
        // and values above 7 fall through to 0.
        float stars = 0;
        if (value == 0) {
            stars = 0f;
        } else if (value <= 1) {
            stars = 1f;
        } else if (value > 1 && value <= 2) {
            stars = 2f;
        } else if (value > 2 && value <= 3) {
            stars = 3f;
        } else if (value > 3 && value <= 4) {
            stars = 3.5f;
        } else if (value > 4 && value <= 5) {
            stars = 4.0f;
        } else if (value > 5 && value <= 6) {
            stars = 4.5f;
        } else if (value > 6 && value <= 7) {
            stars = 5f;
        }
        return stars;
    }

    /**
     * Return a resource string from the string.xml
     *
     * @param resource
     *            the resource name to be found in the string.xml
     * @return the string contained in the resource
     */
    public static final String getString(Context context, int resource) {
        return context.getResources().getString(resource);
    }

    /**
     * Get a resource stringarray from the @Context.
     * @param context
     * @param resource
     * @return
     */
    public static String[] getStringArray(Context context, int resource) {
        return context.getResources().getStringArray(resource);
    }

    /**
     * Get a typeface according to the string identifier
     */
    public static Typeface getTypeface(Context context, String name) {
        // Typefaces are cached by name for the life of the process, so each asset under
        // "ecodrive/" is read once. A failed load throws before anything is cached.
        if (typefaces.containsKey(name)) {
            return typefaces.get(name);
        }

        Typeface tface = Typeface.createFromAsset(context.getAssets(), "ecodrive/" + name);
        typefaces.put(name, tface);

        return tface;
    }

    /**
     * DEBUG: LOG From the originale output ...
     *
     * @param message
     *            The Message
     */
    public static void hardLong(String message) {
        d("**************");
        d("************** " + message);
        d("**************");
    }

    /**
     * Checks if the image was already saved or not in the permanent storage.
     *
     * @return boolean true if saved, false if not.
     */
    public static boolean imageSaved(Context context, String fn, String extension) {

        File file = new File(getImageStoragePath(context, fn, extension));
        return file.exists();
    }

    /**
     * Checks to see if the Android device's SD card is available for reading.
     * @return availableForReading True: it's available for reading from the
     *         SDcard. False: it's not available for reading from the SDcard.
     */
    public static boolean isExternalStorageAvailableForReading() {
        // Define a variable to store the current state
        boolean availableForReading = false;
        String state = Environment.getExternalStorageState();

        // A read-only mount still counts as readable, but writing needs MEDIA_MOUNTED exactly.
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) || Environment.MEDIA_MOUNTED.equals(state)) {
            availableForReading = true;
        } else {
            availableForReading = false;
        }
        return availableForReading;
    }

    /**
     * Checks to see if the Android device's SD card is available for writing.
     * @return availableForWriting True: it's available for writing to the
     *         SDcard. False: it's not available for writing to the SDcard.
     */
    public static boolean isExternalStorageAvailableForWriting() {
        // Define a variable to store the current state
        boolean availableForWriting = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            availableForWriting = true;
        } else {
            availableForWriting = false;
        }
        return availableForWriting;
    }

    public static boolean isLandscape(Display display) {
        // Rotation values 1 and 3 are 90 and 270 degrees from the device's natural orientation.
        return (display.getOrientation() == 1
                || display.getOrientation() == 3);
    }

    public static boolean isPortrait(Display display) {
        // Rotation values 0 and 2 are 0 and 180 degrees from the device's natural orientation.
        return (display.getOrientation() == 0
                || display.getOrientation() == 2);
    }

    /**
     * Loads the content of the given file to a string
     */
    public static String loadFromEncrpytedFileToString(Context context, String encryptedFile, String password) {

        String inlineDecripted = "";

        InputStream decryptSourceStream = null;
        try {
            decryptSourceStream = context.getAssets().open(encryptedFile);

            AESCrypt crypt = new AESCrypt(password);

            // Each decrypted byte is appended as one char in the range 0 to 255, with no charset
            // decoding. A multi-byte UTF-8 sequence becomes several chars.
            OutputStream outStream = new OutputStream() {

                private StringBuilder string = new StringBuilder();

                @Override
                public String toString() {
                    return this.string.toString();
                }

                @Override
                public void write(int b) {
                    this.string.append((char) b);
                }
            };

            // available() on the asset stream is passed as the length of the encrypted input.
            crypt.decrypt(decryptSourceStream.available(), decryptSourceStream, outStream);
            inlineDecripted = outStream.toString();

            MessageUtility.inlineDebug("DECRYPTED", "String To Decrypt : " + outStream.toString());

        } catch (Exception e) {
            MessageUtility.printStackTrace(e);
        } finally {
            if (decryptSourceStream != null) {
                try {
                    decryptSourceStream.close();
                } catch (IOException e) {
                    MessageUtility.printStackTrace(e);
                }
            }
        }

        // Stays "" when opening, key setup or decryption throws.
        return inlineDecripted;

    }

    /**
     * Method to load the JSON document from a raw resource.
     *
     * @param resourceId
     *            Resource where the JSON document is stored.
     * @return the stream of the resource; if an error occurs, prints the
     *         stack trace of that error and returns a null value.
     */
    public static InputStream loadJSONFromFile(Context context, int resourceId) {
        InputStream jsonFullText = null;
        try {
            // open the stream to access the bytes of the file
            jsonFullText = context.getResources().openRawResource(resourceId);

            byte[] buffer = new byte[jsonFullText.available()];
            int readBytes = jsonFullText.read(buffer);
            jsonFullText.close();
            jsonFullText = new ByteArrayInputStream(buffer, 0, Math.max(readBytes, 0));

        } catch (IOException e) {
            MessageUtility.printStackTrace(e);
            return null;
        }
        return jsonFullText;
    }

    /**
     * Method to load the JSON document as text from a file.
     *
     * @param resourceId
     *            Resource where the JSON document is stored.
     * @return the content of the resource as UTF-8 text; if an error occurs,
     *         prints the stack trace of that error and returns a null value.
     */
    public static String loadJSONFromFileToString(Context context, int resourceId) {
        String json = null;
        try {
            InputStream is = context.getResources().openRawResource(
                    resourceId);

            // The whole resource is sized by available() and taken in a single read.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // The bytes are decoded as UTF-8, and an IOException yields null rather than a partial
            // string.
            json = new String(buffer, "UTF-8");

        } catch (java.io.IOException ex) {
            MessageUtility.printStackTrace(ex);
            return null;
        }
        return json;
    }

    /**
     * Set by markStart and read by markStop; if markStop runs without a prior markStart, the
     * logged uptime is the whole epoch time in milliseconds.
     */
    private static long startTime;

    /**
     * Method for marking the start of the application
     */
    public static final void markStart() {
        startTime = System.currentTimeMillis();

        // Logs free memory every 20 seconds until markStop sets died. Each call starts another
        // thread, and died is never reset, so a call after markStop starts a thread that exits at
        // once.
        new Thread() {

            @Override
            public void run() {
                while (!died) {
                    // Every exception, including an interrupt during sleep, is swallowed, so only
                    // died ends the loop.
                    try {
                        hardLong("Memory: " + Runtime.getRuntime().freeMemory());
                        sleep(20000);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }.start();
    }

    /**
     * Method for marking stop of the application: logs the uptime and stops
     * the memory logging thread.
     */
    public static final void markStop() {

        hardLong("Uptime: "
                + (System.currentTimeMillis() - startTime));
        died = true;
    }

    /**
     * Computes the SHA-256 digest of the given bytes.
     */
    public static final byte[] md5(byte[] value) {
        try {
            // Returns a 32-byte digest. Null is returned only when SHA-256 is unavailable.
            MessageDigest algorithm = MessageDigest.getInstance("SHA-256");

            algorithm.update(value);

            return algorithm.digest();
        } catch (NoSuchAlgorithmException e) {
        }

        return null;
    }

    private static volatile boolean died;

    /**
     * Method for printing the error in the application
     */
    public static void printError(Exception e) {
        MessageUtility.printStackTrace(e);
    }

    /**
     * Save image in the internal storage.
     * @param context
     * @param bitmap
     * @return boolean, the result of the compression, false if something went wrong while saving.
     */
    public static boolean saveImage(Context context, String fn, String extension, Bitmap bitmap) {

        FileOutputStream stream = null;

        try {

            // Throws, and the method then returns false, when the Car_Image folder does not exist
            // yet.
            stream = new FileOutputStream(getImageStoragePath(context, fn, extension));

            // quality: 0-100
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.flush();
            return compressed;
        } catch (Exception e) {
            Utils.d("saveImage: EXCEPTION: " + e.getMessage());
        } finally {
            // The stream is closed on every path, including after a failed compress.
            if (stream != null)
                try {
                    stream.close();
                } catch (IOException e) {
                    MessageUtility.printStackTrace(e);
                }
        }

        return false;
    }

    /**
     * Method for saving a Boolean shared preference that will be cleared each
     * application close
     *
     * @param bith
     *            the boolean value of the preference.
     */
    public static void saveRememberMe(boolean bith) {
        // Save preference
        SharedPreferences pref = mContext.getSharedPreferences("RuntimePreference", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("check_remember_me", bith); // value to store
        editor.commit();
    }

    /**
     * Performs a search inside the list of COLOUR descriptions,
     * and give the better commercial name, if any.
     *
     * @param colours
     * @param colour
     * @return String commercial colour name.
     */
    public static String searchColourCommercialName(Colour[] colours, String colour) {

        String commercialName = "";

        if (colours != null && colours.length > 0) {
            for (Colour c : colours) {
                // Both names are trimmed before the case-sensitive compare.
                if (c.getName().trim().equals(colour.trim())) {
                    return c.getCommercialName();
                }
            }

            // With no match the input colour is returned unchanged. A null or empty list gives "".
            commercialName = colour;
        }

        return commercialName;
    }

    /**
     * This method sets the context of the utility class so that the later calls
     * to this context can make the context based operation.
     *
     * @param context
     */
    public static void setContext(Context context) {

        mContext = context;
        // Handler() binds to the Looper of the calling thread, so this must run on a thread that
        // has one, such as the main thread. showDebugMessage later posts to that thread.
        mHandler = new Handler();
    }

    /**
     * DEBUG: SHORT OUTPUT FORM
     *
     * @param str
     */
    public static void shortLong(String str) {

        d("************** " + str);
    }

    /**
     * Show the message required, to help the debug inside the running application.
     *
     * @param message
     *            The String message to be shown.
     */
    public static void showDebugDialog(String message) {
        try {
            // A dialog needs a context that can host a window. When mContext cannot, for example a
            // finished activity, show() throws and the catch below drops it.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            // manage exception in case of activity close: nothing to do here.
        }

    }

    public static void showDebugMessage(final String message) {
        // Posting lets callers on any thread show the toast on the thread that ran setContext.
        // mHandler is null until setContext has run.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Print messages to the logger.
     *
     * @param exception
     */
    public static void d(final Throwable exception) {
        d("", exception);
    }

    /**
     * Prints the caption to the logger.
     *
     * @param options
     *            Caption to print.
     * @param exception
     *            The related exception (not printed).
     */
    public static void d(String options, Throwable exception) {
        // The throwable is not logged, only the caption.
        Log.d(TAG, options);
    }

    /**
     * Convert a boolean to an integer.
     *
     * @param value The boolean variable to convert
     * @return int - 1: if the boolean was TRUE, 0: if boolean was false;
     */
    public static int boolToInt(boolean value) {
        int result;

        if (value) {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * Convert an integer to a boolean.
     *
     * @param value The integer variable to convert
     * @return boolean - TRUE if the int was 1, FALSE: if the int was 0, TRUE: otherwise;
     */
    public static boolean intToBool(int value) {
        boolean result;

        // Any non-zero value, for example -1, maps to true.
        if (value == 0) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

}
