/*
 * Checks the settings screen against the VehicleSettings store. Each choice is made through the
 * screen's sections, read back from the store, shown again by a freshly built screen, and then
 * used by My car. Sections are opened by tapping their row and left with onBackPressed, which
 * returns to the list so the next row can be tapped. The second test follows the licence link from
 * the information page to the PDF copied to external storage and to the intent that opens it.
 */
package com.torlelor.uconnectmobile.carservice;

import static com.torlelor.uconnectmobile.carservice.JobTestSupport.tap;

import static com.torlelor.uconnectmobile.carservice.JobTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.Switch;
import android.widget.TextView;

import com.torlelor.uconnectmobile.MyCarActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.SettingsActivity;
import com.torlelor.uconnectmobile.toolbox.VehicleSettings;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Off-board settings: each choice is stored, shown again when the screen reopens and used by the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void choicesAreStoredAndReadBack() throws Exception {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        tap(settings, R.id.setting_unit_measurement);
        tap(settings, R.id.settings_general_empiric);
        // Choices take effect as tapped: the distance label switches to miles and the store
        // already holds the power unit read below, without leaving the section.
        tap(settings, R.id.settings_general_kw);
        assertEquals("miles", ((TextView) settings.findViewById(R.id.settings_distance_unit)).getText().toString());
        // 22 is what the store holds after the kW tap.
        assertEquals(22, VehicleSettings.newInstance().getEnginePowerUnit());

        settings.onBackPressed();
        tap(settings, R.id.setting_level_notification);
        // Both notification sections reuse the settings_enable_key_off view. Its text, ID_PW_015
        // here and ID_PW_016 below, shows which section is open.
        assertEquals(settings.getString(R.string.ID_PW_015), ((TextView) settings.findViewById(R.id.settings_enable_key_off)).getText().toString());
        ((Switch) settings.findViewById(R.id.simple_switch_alert)).setChecked(false);
        settings.onBackPressed();
        tap(settings, R.id.setting_reminder_alert);
        assertEquals(settings.getString(R.string.ID_PW_016), ((TextView) settings.findViewById(R.id.settings_enable_key_off)).getText().toString());
        ((Switch) settings.findViewById(R.id.simple_switch_key_off)).setChecked(true);
        settings.onBackPressed();
        // Each VehicleSettings.newInstance() call reads the switches' stored state back after the
        // screen's back press.
        assertFalse(VehicleSettings.newInstance().isLevelsOn());
        assertTrue(VehicleSettings.newInstance().isAlertKeyOff());

        // A new screen must rebuild its selections and switches from the store, not from the
        // previous instance's views.
        settings = Robolectric.setupActivity(SettingsActivity.class);
        tap(settings, R.id.setting_unit_measurement);
        assertTrue(settings.findViewById(R.id.settings_general_empiric).isSelected());
        assertTrue(settings.findViewById(R.id.settings_general_kw).isSelected());
        settings.onBackPressed();
        tap(settings, R.id.setting_level_notification);
        assertFalse(((Switch) settings.findViewById(R.id.simple_switch_alert)).isChecked());
        settings.onBackPressed();
        tap(settings, R.id.setting_reminder_alert);
        assertTrue(((Switch) settings.findViewById(R.id.simple_switch_key_off)).isChecked());

        MyCarActivity myCar = Robolectric.setupActivity(MyCarActivity.class);
        // My car shows dashes for a total distance with no stored value, with the unit taken from
        // the miles choice.
        assertEquals("-- miles", ((TextView) myCar.findViewById(R.id.car_info_total_km)).getText().toString());
    }

    @Test
    public void theLicencePdfIsCopiedOutAndOpened() throws Exception {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        tap(settings, R.id.setting_general_info);
        assertTrue(shown(settings, R.id.content_frame) instanceof InformationFragment);
        tap(settings, R.id.info_link_licenses);

        // The copy is expected at UConnect/pdf/licenses.pdf under external storage, and is
        // compared with the bundled asset by byte count.
        File copy = new File(Environment.getExternalStorageDirectory(), "UConnect/pdf/licenses.pdf");
        try (InputStream asset = settings.getAssets().open("licenses.pdf")) {
            assertEquals(asset.readAllBytes().length, Files.readAllBytes(copy.toPath()).length);
        }
        // The viewer intent points at the copied file's path with the PDF MIME type, not at the
        // asset.
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals(copy.getAbsolutePath(), open.getData().getPath());
    }
}
