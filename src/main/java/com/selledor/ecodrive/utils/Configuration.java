/*
 * Lazily created singleton that chooses an environment, decrypts the matching endpoints file from
 * the app assets with AES and keeps its "urls" and "environmentParams" JSON sections for lookups
 * by key. The environment starts as ENV_PREPROD; when Constants.LAUNCH_SUPER_APP is set, the
 * constructor replaces it with the value from the session's "ECO_DRIVE_OBJ" bean. setEnvironment
 * and setOpenAm save their value to SharedPreferences and reload at once; the constructor does not
 * read those preferences. The decryption key comes from EcodriveKeysHelper, which is initialised
 * during the first load.
 */
package com.selledor.ecodrive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.selledor.ecodrive.SessionBean;
import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.enums.Environments;
import com.selledor.ecodrive.integration.EcoDriveObjBean;
import com.selledor.ecodrive.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {


    private String TAG= Configuration.class.getPackage().getName();
    private static Configuration mInstance = null;
    private static final String URL_SECTION = "urls";
    private static final String ENV_PARAMS_SECTION = "environmentParams";
    private JSONObject urls;
    private JSONObject environmentParams;
    /**
     * When true, loadConfiguration keeps the openAm file name whatever the environment.
     */
    private boolean openAm = false;
    private Environments environmentEnum = Environments.ENV_PREPROD;

    public static final String ENVIRONMENT_PREFERENCES = "ENVIRONMENT";
    public static final String ENVIRONMENT_PREFERENCE_SELECTED = "ENVIRONMENT_SELECTED";
    public static final String ENVIRONMENT_OPENAM_SELECTED = "ENVIRONMENT_OPENAM";
    public static final boolean OPENAM_PREFERENCE_DEFAULT = false;

    private Configuration()
    {

    	if(Constants.LAUNCH_SUPER_APP) {
            // When the flag is set, the session must already hold an EcoDriveObjBean under
            // "ECO_DRIVE_OBJ", because obj is dereferenced without a null check.
            EcoDriveObjBean obj = (EcoDriveObjBean)SessionBean.getInstance().getSession().get("ECO_DRIVE_OBJ");
            environmentEnum = Environments.getEnvironment(obj.getEnv());
        }
    	
        Log.d(TAG, "env: " + environmentEnum.toString());
        loadConfiguration();

    }

    public static Configuration getInstance()
    {
        Log.d("EcoDriveConf", "Chiamato il configuratore di EcoDrive");
        if(mInstance == null)
        {
            mInstance = new Configuration();
        }
        return mInstance;
    }

    private void loadConfiguration()
    {
        // Default name, replaced by the switch whenever openAm is false and the environment
        // matches one of the listed cases.
        String fileName =  "ecodrive_endpoints_env_openam.json";
        if( !openAm ) {
            switch (environmentEnum) {
                case ENV_DEV1: fileName = "ecodrive/ecodrive_endpoints_env_dev1.json"; break;
                case ENV_DEV2: fileName = "ecodrive/ecodrive_endpoints_env_dev2.json"; break;
                case ENV_INT1: fileName = "ecodrive/ecodrive_endpoints_env_int1.json"; break;
                case ENV_SIT1: fileName = "ecodrive/ecodrive_endpoints_env_sit1.json"; break;
                case ENV_SIT2: fileName = "ecodrive/ecodrive_endpoints_env_sit2.json"; break;
                case ENV_SYS1: fileName = "ecodrive/ecodrive_endpoints_env_sys1.json"; break;
                case ENV_SYS2: fileName = "ecodrive/ecodrive_endpoints_env_sys2.json"; break;
                case ENV_PREPROD: fileName = "ecodrive/ecodrive_endpoints_env_preprod.json"; break;
                case ENV_PROD: fileName = "ecodrive/ecodrive_endpoints_env_prod.json"; break;
            }
        }
        // For ENV_PREPROD this gives "ecodrive/ecodrive_endpoints_env_preprod.json.aes".
        fileName = EcoDriveStringBuilder.appendStrings( fileName, ".", "aes" );  //It appends .aes at the end of file name
        MessageUtility.inlineDebug("CONFIGURATION", "Reading file:" + fileName );
        // Stays empty if decryption throws; parsing the empty string then raises JSONException, so
        // urls and environmentParams keep their earlier values, which are null on the first load.
        String stringToLoad = "";
        try
        {

            Context context = ApplicationContextProvider.getContext();

            // Without the application context, the session bean's delegate, cast to Activity, is
            // used to open the asset.
            if( context == null && Constants.LAUNCH_SUPER_APP)
            {
                EcoDriveObjBean obj =  (EcoDriveObjBean)SessionBean.getInstance().getSession().get("ECO_DRIVE_OBJ");
                Object object = obj.getDelegate();
                context = (Activity)object;
            }

            if( context == null )
            {
                // With no context at all nothing is loaded; a later getUrl or
                // getEnvironmentParameter on still-null sections throws NullPointerException,
                // which they do not catch.
                return;
            }
           final InputStream inputStreamEncrypt = context.getAssets().open( fileName );

            try {
                // The key string comes from the helper's native method; the first getInstance call
                // also decrypts the helper's own asset with this context.
                AESCrypt aesCrypt=new AESCrypt( EcodriveKeysHelper.getInstance(context).stringUrlsEcoDrive());
                // Collects decrypted output as text: each value passed to write becomes one char
                // with that code, e.g. 65 becomes 'A'.
                class MyCustomOutputStream extends OutputStream {
                    private StringBuilder readString = new StringBuilder();
                    @Override
                    public void write(int i) throws IOException {

                        readString.append((char) i);
                    }

                    @Override
                    public String toString() {
                        return readString.toString();
                    }
                }
                MyCustomOutputStream outputStream=new MyCustomOutputStream();
                // The stream's available() count is passed as the number of bytes to decrypt.
                aesCrypt.decrypt(inputStreamEncrypt.available(),inputStreamEncrypt,outputStream);
                stringToLoad=outputStream.toString();
                MessageUtility.inlineDebug("DECRYPTED", "String To Decrypt : " + outputStream.toString());

            } catch (Exception e) {
                MessageUtility.printStackTrace(e);
            } finally {
                // Closes the asset stream whether decryption succeeded or threw.
                try {
                    inputStreamEncrypt.close();
                } catch (IOException e) {
                    MessageUtility.printStackTrace(e);
                }
            }

            try
            {
                JSONObject json = new JSONObject(stringToLoad);
                // Sections are assigned in order, so a file with "urls" but no "environmentParams"
                // updates urls and leaves the old environmentParams in place.
                urls = json.getJSONObject(URL_SECTION);
                environmentParams = json.getJSONObject(ENV_PARAMS_SECTION);
            }
            catch(JSONException e)
            {
                MessageUtility.printStackTrace(e);
                MessageUtility.inlineDebug("CONFIGURATION", "Error JSON:" + fileName );
            }
        }
        catch(IOException e)
        {
            MessageUtility.printStackTrace(e);
            // Reached when the asset cannot be opened, for example when no file exists under the
            // built name.
            MessageUtility.inlineDebug("CONFIGURATION", "Error reading file:" + fileName, false, 6);
        }
    }

    public Environments getEnvironment()
    {
        return environmentEnum;
    }

    public boolean isOpenAm()
    {
        return openAm;
    }

    /**
     * Returns null when the key is absent, after logging the JSONException.
     */
    public String getEnvironmentParameter( String param )
    {
        String output = null;
        try {
            output = environmentParams.getString( param );
        } catch (JSONException e) {
            MessageUtility.printStackTrace(e);
        }
        return output;
    }

    /**
     * Looks up an endpoint by key in the "urls" section; an absent key gives null.
     */
    public String getUrl( String url )
    {
        String out = null;
        try {
            out = urls.getString( url );
        } catch (JSONException e) {
            MessageUtility.printStackTrace(e);
        }
        return out;
    }

    /**
     * Writes the environment's int code with a synchronous commit before reloading, so the saved
     * value is on disk before the new file is read; the stored context must not be null.
     */
    public void setEnvironment( Environments environment )
    {
        this.environmentEnum = environment;

        MessageUtility.inlineDebug("CONFIGURATION", "Saving selected env " + environmentEnum.toString() + "(" + environmentEnum.getEnvironmentInt() + ") in SharedPreferences" );
        SharedPreferences prefs = ApplicationContextProvider.getContext().getSharedPreferences(ENVIRONMENT_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt( ENVIRONMENT_PREFERENCE_SELECTED, environmentEnum.getEnvironmentInt() );
        prefsEditor.commit();

        loadConfiguration();

    }

    /**
     * Saves the flag with a synchronous commit and reloads, switching between the openAm file and
     * the per-environment file.
     */
    public void setOpenAm( boolean openAm )
    {
        this.openAm = openAm;

        MessageUtility.inlineDebug( "CONFIGURATION", "Saving openAM to " + openAm + " in SharedPreferences" );
        SharedPreferences prefs = ApplicationContextProvider.getContext().getSharedPreferences(ENVIRONMENT_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean( ENVIRONMENT_OPENAM_SELECTED, openAm );
        prefsEditor.commit();

        loadConfiguration();
    }

}
