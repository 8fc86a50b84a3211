/*
 * Lazily created singleton that loads a native library, gets a key string from its native method
 * and uses it to decrypt a bundled JSON asset, keeping four of its sections. getInstance needs a
 * usable Context the first time; later calls ignore the argument. Lookups use opt methods, so a
 * missing key yields an empty string or 0 instead of throwing.
 */
package com.selledor.ecodrive.utils;

import android.content.Context;

import com.selledor.ecodrive.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class EcodriveKeysHelper {

    private static final String SOCIAL_PARAMS_SECTION = "socialParams";
    private static final String IAM_PARAMS_SECTION = "iamParams";
    private static final String CIPHER_PARAMS_SECTION = "cipherDbParams";

    private JSONObject socialParams;
    private JSONObject iamParams;
    private JSONObject cipherDbParams;


    private static EcodriveKeysHelper mInstance = null;

    private static  final String CRYPTO_PARAMS_SECTION = "cryptoParams";
    private JSONObject cryptoParams;

    private EcodriveKeysHelper()
    {

    }

    public static EcodriveKeysHelper getInstance(Context context)
    {

        if(mInstance == null)
        {
            // mInstance is assigned before the library is loaded and the asset read, so if either
            // step fails, later calls return this instance without retrying.
            mInstance = new EcodriveKeysHelper();
            // The library must be loaded before initialize, because initialize calls the native
            // stringUrlsEcoDrive for its decryption key.
            System.loadLibrary("native-lib");
            mInstance.initialize(context);

        }
        return mInstance;
    }

    private void initialize(Context context)
    {

        String stringToLoad = Utils.loadFromEncrpytedFileToString(context, "ecodrive/ecodrive_strings_map.json.aes", stringUrlsEcoDrive());

        try
        {
            // Sections are read in order; a JSONException leaves the failed section and those
            // after it null, and their getters then throw NullPointerException.
            JSONObject json = new JSONObject(stringToLoad);
            socialParams = json.getJSONObject( SOCIAL_PARAMS_SECTION );
            iamParams = json.getJSONObject( IAM_PARAMS_SECTION );
            cipherDbParams = json.getJSONObject( CIPHER_PARAMS_SECTION );
            cryptoParams = json.getJSONObject( CRYPTO_PARAMS_SECTION );
        }
        catch(JSONException e)
        {
            MessageUtility.printStackTrace(e);
            MessageUtility.inlineDebug("CONFIGURATION", "Error JSON:" + "ecodrive/ecodrive_strings_map.json.aes");
        }
    }

    public String getSocialParameter(String param)
    {
        return socialParams.optString(param);
    }

    public String getIAMParameter( String param )
    {
        return iamParams.optString( param );
    }

    public String getCipherDbParameter( String param )
    {
        return cipherDbParams.optString(  param );
    }

    /**
     * Implemented in native-lib; Configuration passes the same string to AESCrypt to decrypt its
     * endpoints files.
     */
    public native String stringUrlsEcoDrive();

    public int getCryptoIntParameter( String param )
    {
        return cryptoParams.optInt( param );
    }

    public String getCryptoStringParameter( String param )
    {
        return cryptoParams.optString( param );
    }
}
