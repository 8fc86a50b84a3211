package com.torlelor.uconnectmobile.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelor.dquidmiddleware.DralelixDevice;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.car.CarHost;
import com.torlelor.uconnectmobile.car.ShadowCarLink;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.settings.BalanceFaderFragment;
import com.torlelor.uconnectmobile.settings.EqualizerFragment;
import com.torlelor.uconnectmobile.settings.AudioSettingsFragment;
import com.torlelor.uconnectmobile.settings.HomeFragment;
import com.torlelor.uconnectmobile.settings.MenuFragment;
import com.torlelor.uconnectmobile.settings.OnBoardSettingsFragment;
import com.torlelor.uconnectmobile.settings.RadioVolumeFragment;
import com.torlelor.uconnectmobile.settings.ScreenSaverFragment;
import com.torlelor.uconnectmobile.support.FaderSettings;
import com.torlelor.uconnectmobile.toolbox.VehicleSettings;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The on-board audio settings against the car box: each control sends its command, and the screen
 * shows the value the car reports back (radio and volume, EQ presets and loudness, bass and treble,
 * balance and fader as the car's fader is known, and the screen saver's timeout).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCarLink.class)
public class AudioSettingsTest {
    private OnBoardRun app;

    private View view(Class<? extends Fragment> screen, int id) {
        Fragment f = app.fragment(screen);
        assertTrue(screen.getSimpleName() + " not shown", f != null);
        return f.getView().findViewById(id);
    }

    /** Bars 0..12 of a band (level -6..6); the checked ones as a string, e.g. "......xxx....". */
    private String bars(int container) {
        ViewGroup bars = (ViewGroup) view(EqualizerFragment.class, container);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bars.getChildCount(); i++) {
            out.append(((Checkable) bars.getChildAt(i)).isChecked() ? 'x' : '.');
        }
        return out.toString();
    }

    private void expect(String what, BooleanSupplier condition) throws Exception {
        assertTrue(what + " " + app.where(), app.until(condition));
    }

    private Checkable checkable(Class<? extends Fragment> screen, int id) {
        return (Checkable) view(screen, id);
    }

    /** A row of the radio and volume list (as it is now: the list redraws its rows). */
    private View row(int position) {
        return ((ListView) view(RadioVolumeFragment.class, R.id.settings_list_radio_volume)).getChildAt(position);
    }

    /** Back (the toolbar's back button) to the settings list, then one of its rows. */
    private void openSettings(int row) throws Exception {
        for (int i = 0; i < 3 && app.fragment(OnBoardSettingsFragment.class) == null; i++) {
            app.click(app.screen.findViewById(R.id.back_button));
        }
        expect("settings", () -> app.fragment(OnBoardSettingsFragment.class).isResumed());
        ListView list = (ListView) view(OnBoardSettingsFragment.class, R.id.settings_list);
        list.performItemClick(list.getChildAt(row), row, row);
        app.run(3);
    }

    @Test
    public void eachControlSendsItsCommandAndShowsTheCarsValue() throws Exception {
        app = new OnBoardRun();
        app.onBoard();
        expect("on board", () -> DraleLixControl.getInstance().isConnected()
                && CarHost.texts(app.fragment(HomeFragment.class).getView()).contains("101.50 MHz"));
        app.click(app.screen.findViewById(R.id.menu_button));
        expect("menu", () -> app.fragment(MenuFragment.class).isResumed());
        app.click(view(MenuFragment.class, R.id.settings_layout));
        openSettings(0);

        // radio and volume on FM: traffic announcements, AF, volume limit, speed-dependent volume
        expect("radio and volume rows from the car", () -> ((ListView) view(RadioVolumeFragment.class, R.id.settings_list_radio_volume)).getChildCount() == 4
                && !((Checkable) row(0).findViewById(R.id.settings_item_checked)).isChecked()
                && ((Checkable) row(1).findViewById(R.id.settings_item_checked)).isChecked());
        app.click(row(0).findViewById(R.id.settings_item_checked));
        expect("traffic announcements on", () -> app.carValue("radioTPSetting") == 1);
        app.click(row(1).findViewById(R.id.settings_item_checked));
        expect("AF off", () -> app.carValue("radioAFSetting") == 0);
        app.click(row(2).findViewById(R.id.settings_item_checked));
        expect("volume limit on", () -> app.carValue("audioVolLimit") == 1);
        app.click(row(3).findViewById(R.id.setting_plus_icon));
        expect("speed volume 1", () -> app.carValue("audioSpeedVolume") == 1
                && ((TextView) row(3).findViewById(R.id.settings_item_value)).getText().toString().equals("1"));
        expect("the rows show the car's values", () -> ((Checkable) row(0).findViewById(R.id.settings_item_checked)).isChecked()
                && !((Checkable) row(1).findViewById(R.id.settings_item_checked)).isChecked()
                && ((Checkable) row(2).findViewById(R.id.settings_item_checked)).isChecked());

        // audio: EQ presets and loudness; the car's own choice shows too
        openSettings(1);
        app.click(view(AudioSettingsFragment.class, R.id.set_equ_btn_rock));
        expect("rock", () -> app.carValue("audioEqPreset") == 3);
        app.car.press("audioSelEqPreset", (byte) 2);
        expect("jazz from the car", () -> checkable(AudioSettingsFragment.class, R.id.set_equ_btn_jazz).isChecked()
                && !checkable(AudioSettingsFragment.class, R.id.set_equ_btn_rock).isChecked());
        app.click(view(AudioSettingsFragment.class, R.id.equalizer_loudness_toggle));
        expect("loudness", () -> app.carValue("audioLoudness") == 1 && checkable(AudioSettingsFragment.class, R.id.equalizer_loudness_toggle).isChecked());

        // bass and treble: each band's bars in its own row
        app.click(view(AudioSettingsFragment.class, R.id.configure_equalizer));
        app.click(view(EqualizerFragment.class, R.id.bass_increase));
        app.click(view(EqualizerFragment.class, R.id.bass_increase));
        app.click(view(EqualizerFragment.class, R.id.treble_decrease));
        expect("bass 2, treble -1", () -> app.carValue("audioBass") == 2 && app.carValue("audioTreble") == -1
                && bars(R.id.bass_checkbox_container).equals("......xxx....") && bars(R.id.treble_checkbox_container).equals(".....xx......"));

        // balance and fader: the car reports no fader, so only the balance moves, and the phone
        // keeps that for this car; a fader value from the car enables it
        app.click(app.screen.findViewById(R.id.back_button));
        app.click(view(AudioSettingsFragment.class, R.id.balance_fade));
        expect("no fader", () -> FaderSettings.getInstance().getFaderStatusForMac(DralelixDevice.currentlyConnectedMacAddress) == DraleLixControl.FaderStatus.DISABLED);
        View fader = view(BalanceFaderFragment.class, R.id.fader_view);
        long now = SystemClock.uptimeMillis();
        // one step left first: -1 reaches the car like any other value
        fader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fader.getWidth() * 8f / 18, 0, 0));
        expect("balance one step left", () -> app.carValue("audioBalance") == -1);
        fader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fader.getWidth(), 0, 0));
        expect("balance right", () -> app.carValue("audioBalance") == 9);
        assertEquals(0, app.carValue("audioFader"));
        app.car.press("audioSetFader", (byte) 3);
        expect("fader", () -> FaderSettings.getInstance().getFaderStatusForMac(DralelixDevice.currentlyConnectedMacAddress) == DraleLixControl.FaderStatus.ENABLED);

        // screen saver: on, then one step up from 15 s
        openSettings(2);
        checkable(ScreenSaverFragment.class, R.id.settings_item_check).setChecked(true);
        app.click(view(ScreenSaverFragment.class, R.id.screensaver_plus_icon));
        assertEquals("35 s", ((TextView) view(ScreenSaverFragment.class, R.id.screensaver_item_value)).getText().toString());
        assertEquals(35, VehicleSettings.newInstance().getScreenSaverTime());
    }
}
