/*
 * Checks LocalStorage reads and writes: defaults for missing keys, doubles kept to the last bit,
 * clearing, and serializable values including null and data that was never serialized.
 */
package com.torlelor.uconnectmobile.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalStorageTest {

    @Test
    public void missingValuesReadAsDefaultsAndDoublesKeepEveryBit() {
        LocalStorage storage = LocalStorage.createFindCarStorage(RuntimeEnvironment.getApplication());
        // Missing keys read as defaults: Double.MAX_VALUE for a double, 0 for an int and null for
        // a string. A delta of 0 demands exact equality.
        assertEquals(Double.MAX_VALUE, storage.getDouble("KEY_LATITUDE"), 0);
        assertEquals(0, storage.getInt("MEDIA_PLAYER_LAST_TRACK"));
        assertNull(storage.getString("KEY_SAVED_DATE"));

        storage.setDouble("KEY_LATITUDE", 45.0703393);
        // A second instance opened by the name FIND_CAR_STORAGE must read the exact double written
        // through the first.
        assertEquals(45.0703393, new LocalStorage(RuntimeEnvironment.getApplication(), "FIND_CAR_STORAGE").getDouble("KEY_LATITUDE"), 0);
        storage.clear();
        assertEquals(Double.MAX_VALUE, storage.getDouble("KEY_LATITUDE"), 0);
    }

    @Test
    public void serializableValuesComeBackEqual() {
        LocalStorage storage = new LocalStorage(RuntimeEnvironment.getApplication(), "MEDIA");
        ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        storage.setSerializable("LIST", list);
        assertEquals(list, storage.getSerializable("LIST"));
        storage.setSerializable("LIST", null);
        assertNull(storage.getSerializable("LIST"));
        // A plain string under a key is not serialized data, so getSerializable must return null
        // for it.
        storage.setString("BROKEN", "not serialized");
        assertNull(storage.getSerializable("BROKEN"));
    }
}
