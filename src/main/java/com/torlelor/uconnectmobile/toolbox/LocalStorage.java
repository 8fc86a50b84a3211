package com.torlelor.uconnectmobile.toolbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.torlelor.uconnectmobile.support.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Key-value storage kept in the private shared preferences file of the given name. Missing keys
 * read as 0, false, null, and doubles as Double.MAX_VALUE ("nothing saved").
 */
public class LocalStorage {

    private final SharedPreferences preferences;

    public LocalStorage(Context context, String fileName) {
        this.preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * The storage of the find-my-car screen and of the car location saved on disconnect.
     */
    public static LocalStorage createFindCarStorage(Context context) {
        return new LocalStorage(context, "FIND_CAR_STORAGE");
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public void setFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    /**
     * Doubles are kept as their long bits, so no precision is lost.
     */
    public double getDouble(String key) {
        if (!preferences.contains(key)) {
            return Double.MAX_VALUE;
        }
        return Double.longBitsToDouble(preferences.getLong(key, 0));
    }

    public void setDouble(String key, double value) {
        preferences.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    /**
     * Null when the key is missing or the stored object cannot be read back (for example after
     * its class changed).
     */
    public Serializable getSerializable(String key) {
        String encoded = preferences.getString(key, null);
        if (encoded == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
            try {
                return (Serializable) in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            AppLogger.logError("LocalStorage", "cannot read " + key + ": " + e);
            return null;
        }
    }

    /**
     * Stores the object in Java serialized form; null removes the key.
     */
    public void setSerializable(String key, Object value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (IOException e) {
            AppLogger.logError("LocalStorage", "cannot write " + key + ": " + e);
        }
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
