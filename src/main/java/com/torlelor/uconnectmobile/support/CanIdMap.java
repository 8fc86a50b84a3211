/*
 * Lazily creates a single map that, on first access, loads the encrypted can_id_map.json.aes file
 * into a JSONObject and then answers key lookups by decoding the stored string as an integer. The
 * context given to the first getInstance call is the one used for loading; later calls ignore
 * their context.
 */
package com.torlelor.uconnectmobile.support;

import android.content.Context;
import android.text.TextUtils;

import com.selledor.ecodrive.util.Utils;
import com.selledor.ecodrive.utils.ApplicationContextProvider;
import com.selledor.ecodrive.utils.EcodriveKeysHelper;
import com.selledor.ecodrive.utils.MessageUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class CanIdMap {

    private static CanIdMap instance;
    private JSONObject config;


    private CanIdMap() {
    }

    public static CanIdMap getInstance(Context context) {
        if (instance == null) {
            instance = new CanIdMap();
            // Loading runs only when the instance is first created; later calls return the cached
            // instance without reloading.
            instance.loadConfig(context);
        }
        return instance;
    }

    private void loadConfig(Context context) {
        final String jsonFileName = "can_id_map.json.aes";
        String jsonString = Utils.loadFromEncrpytedFileToString(context, jsonFileName, EcodriveKeysHelper.getInstance(ApplicationContextProvider.getContext()).stringUrlsEcoDrive());
        try {
            instance.config = new JSONObject(jsonString);
        } catch (JSONException exception) {
            // JSON errors are logged through MessageUtility and not rethrown.
            MessageUtility.printStackTrace(exception);
            MessageUtility.inlineDebug("CONFIGURATION", "Error JSON:" + jsonFileName);
        }
    }

    public int getCanId(String key){
        if(TextUtils.isEmpty(config.optString(key))){
            return -1;
        }
        // Integer.decode accepts decimal, "0x"-prefixed hex and leading-zero octal, so "0x1A"
        // yields 26 and "10" yields 10; a missing or empty key yields -1.
        return Integer.decode(config.optString(key));
    }

}
