package com.dralelix.sdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONUtils class is a class that offers static methods that handle errors about JSON Operations.
 */
public class JSONUtils {

    /**
     * Get the string name empty if not present. It logs info it the object is not found. Returns null if a wrong set on parameters is executed.
     * @return empty String "" if the the object is not found in the JSON object. If the method input parameter is wrong returns null.
     */
    public static String getStringFromJSONEmptyIfNotPresent(JSONObject jsonObject, String name) {
        try {
            // The exact-class check also rejects subclasses of JSONObject. A null jsonObject
            // throws NullPointerException, which the catch does not handle.
            if (jsonObject.getClass() != JSONObject.class) {
                DQLog.e("JSONUtils", "getStringFromJSONEmptyIfNotPresent: wrong input parameter received (not a JSONObject), returning null..");
                return null;
            }
            return jsonObject.getString(name);
        } catch (JSONException exc) {
            DQLog.i("JSONUtils", "getStringFromJSONEmptyIfNotPresent: No '" + name +"' field found in sourceObject ");
            // A missing key gives "" here, whereas getStringFromJSONNullIfNotPresent gives null
            // for the same case.
            return "";
        }
    }

    /**
     * Get the string name null if not present. It logs info it the object is not found. Returns null if the wrong set on parameters is executed.
     * @return null if the the object is not found in the JSON object. If the method input parameter is wrong returns null.
     */
    public static String getStringFromJSONNullIfNotPresent(JSONObject jsonObject, String name) {
        try {
            if (jsonObject.getClass() != JSONObject.class) {
                DQLog.e("JSONUtils", "getStringFromJSONNullIFNotPresent: wrong input parameter received (not a JSONObject), returning null..");
                return null;
            }
            return jsonObject.getString(name);
        } catch (JSONException exc) {
            DQLog.i("JSONUtils", "getStringFromJSONNullIFNotPresent: No '" + name +"' field found in sourceObject ");
            // Here a missing key and a wrong input type both give null, so callers cannot tell
            // them apart.
            return null;
        }
    }

    /**
     * Reads a JSONArray from the object with the given name. If the value is a JSONObject, it is wrapped into a new array. If the method input parameter is wrong returns null.
     * @return JSONArray of the values of name received. READ also that if the name is not present or it is neither an array nor an object, then <code>null</code> will be returned.
     */
    public static JSONArray obtainJSONArrayFromJSONObject(JSONObject jsonObject, String name) {
        try {
            if (jsonObject.getClass() != JSONObject.class) {
                DQLog.e("JSONUtils", "getJSONArrayFromJSONObjectCreateIfNeeded: wrong input parameter received (not a JSONObject), returning null..");
                return null;
            }

            // The array form is tried first. A single object falls through to the wrapping branch
            // below.
            return jsonObject.getJSONArray(name);
        } catch (JSONException exc1) {
            try {
                JSONObject object = jsonObject.getJSONObject(name);
                DQLog.i("JSONUtils", "obtainJSONArrayFromJSONObject: '" + name + "' is an object, putting it into an array..");
                // Wrapping a lone object in a one-element array lets callers iterate both shapes
                // the same way.
                return new JSONArray().put(object);

            } catch (JSONException exc2) {
                DQLog.i("JSONUtils", "obtainJSONArrayFromJSONObject: '" + name + "' array does not exist, returning null..");
                // Reached when the key is absent or holds a value that is neither an array nor an
                // object.
                return null;
            }

        }
    }
}
