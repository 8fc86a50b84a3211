package com.torlelor.uconnectmobile.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.widget.Checkable;
import android.widget.ListView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.car.CarHost;
import com.torlelor.uconnectmobile.car.ShadowCarLink;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.settings.EcoDriveFragment;
import com.torlelor.uconnectmobile.settings.MenuFragment;
import com.torlelor.uconnectmobile.settings.OnBoardSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * eco:Drive on the car: the settings screen shows the car's save mode, and a mode chosen there
 * goes to the car. The eco:Drive login store (CipherDBHandler) needs the hidden layer's key, so
 * the screen stops there right after sending, as the user id and the file transfer do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCarLink.class)
public class EcoDriveSettingsTest {

    @Test
    public void theScreenShowsTheCarsSaveModeAndSendsTheChosenOne() throws Exception {
        OnBoardApp app = new OnBoardApp().home();
        // with any other mode the screen asks the login store at once (below)
        app.expect("the car's mode: off", () -> DraleLixControl.getInstance().getEcoDriveSettings() == 0);
        app.click(app.screen.findViewById(R.id.menu_button));
        app.expect("menu", () -> app.fragment(MenuFragment.class).isResumed());
        app.click(app.view(MenuFragment.class, R.id.settings_layout));
        app.expect("settings", () -> app.fragment(OnBoardSettingsFragment.class).isResumed());
        ListView list = (ListView) app.view(OnBoardSettingsFragment.class, R.id.settings_list);
        list.performItemClick(list.getChildAt(3), 3, 3);
        app.expect("eco:Drive screen", () -> app.fragment(EcoDriveFragment.class).isResumed());
        Checkable enable = (Checkable) app.view(EcoDriveFragment.class, R.id.settings_item_enable_switch);
        // the car's mode (off) shows: controls off
        app.expect("off from the car", () -> app.view(EcoDriveFragment.class, R.id.settings_item_state_off).isSelected());
        assertFalse(enable.isChecked());
        assertFalse(app.view(EcoDriveFragment.class, R.id.settings_item_state_usb).isEnabled());

        // USB set in the car reaches the screen: its switch turns on with USB chosen, as in the car
        app.car.press("ecoDriveSetSettings", (byte) 1);
        app.expect("USB from the car", () -> enable.isChecked()
                && ((Checkable) app.view(EcoDriveFragment.class, R.id.settings_item_state_usb)).isChecked()
                && !((Checkable) app.view(EcoDriveFragment.class, R.id.settings_item_state_cloud)).isChecked());
        assertEquals(1, DraleLixControl.getInstance().getEcoDriveSettings());

        // switched off on the screen: off goes to the car, then the user id is read from the login
        // store: that is where it stops
        Throwable stop = null;
        try {
            app.view(EcoDriveFragment.class, R.id.settings_item_enable_switch).performClick();
        } catch (RuntimeException | LinkageError e) {
            stop = e;
        }
        for (int i = 0; i < 100 && CarHost.value(app.car, "ecoDriveSettings") != 0; i++) {
            app.run(1);
        }
        assertEquals(0, CarHost.value(app.car, "ecoDriveSettings"));
        String trace = Log.getStackTraceString(stop);
        assertTrue(trace, trace.contains("EcoDriveFragment.sendMode") && trace.contains("CipherDBHandler"));
    }
}
