package com.torlelor.uconnectmobile.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.car.CarHost;
import com.torlelor.uconnectmobile.car.ShadowCarLink;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.settings.RadioTunerFragment;
import com.torlelor.uconnectmobile.settings.TunerHomeFragment;
import com.torlelor.uconnectmobile.toolbox.FrequencyDialog;
import com.torlelor.uconnectmobile.toolbox.RadioBandDialog;
import com.torlelor.uconnectmobile.toolbox.TunerHelper;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The radio screen against the car box: seek and the RDS name, the presets of the car's preset
 * lists (tap selects, long press stores, sets A/B/C, free slots), mute, the frequency keypad that
 * driving blocks, and the bands of the band dialog with DAB's station name and previous and next
 * service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCarLink.class)
public class RadioTest {
    private OnBoardRun app;
    private String hold;

    private View view(int id) {
        assertTrue(app.where(), app.fragment(RadioTunerFragment.class) != null);
        return app.fragment(RadioTunerFragment.class).getView().findViewById(id);
    }

    private String shown() {
        RadioTunerFragment radio = app.fragment(RadioTunerFragment.class);
        return radio == null ? "(no radio screen)" : CarHost.texts(radio.getView());
    }

    private CheckedTextView preset(int slot) {
        int[] ids = {R.id.radio_preset_1, R.id.radio_preset_2, R.id.radio_preset_3, R.id.radio_preset_4, R.id.radio_preset_5, R.id.radio_preset_6};
        return (CheckedTextView) view(ids[slot - 1]);
    }

    private String set() {
        return ((TextView) view(R.id.radio_band_count)).getText().toString();
    }

    private void expect(String what, BooleanSupplier condition) throws Exception {
        assertTrue(what + " " + app.where() + "\n" + shown(), app.until(condition));
    }

    private void band(int button) throws Exception {
        app.click(app.screen.findViewById(R.id.menu_first_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RadioBandDialog);
        app.click(dialog.findViewById(button));
    }

    @Test
    public void theRadioScreenDrivesTheCarsTuner() throws Exception {
        app = new OnBoardRun();
        app.onBoard();
        hold = app.app.getString(R.string.hold_to_set);
        // the home screen's tuner opens the radio screen: FM, set A of the car's presets
        assertTrue(app.where(), app.until(() -> {
            if (app.fragment(RadioTunerFragment.class) == null
                    && CarHost.texts(app.fragment(TunerHomeFragment.class).getView()).contains("101.50 MHz")) {
                app.fragment(TunerHomeFragment.class).getView().findViewById(R.id.main_content).performClick();
            }
            return app.fragment(RadioTunerFragment.class) != null;
        }));
        expect("FM, set A", () -> shown().contains("101.50 MHz\nNEWS 24") || shown().contains("NEWS 24\n101.50 MHz"));
        expect("presets of set A", () -> set().equals("A") && preset(1).getText().toString().equals("88.30")
                && preset(5).getText().toString().equals(hold) && preset(3).isChecked());

        // seek up: the next station, with its RDS name
        app.click(view(R.id.radio_button_next));
        expect("seek up", () -> app.carValue("radioFrequency") == 105300 && shown().contains("105.30 MHz") && shown().contains("ROCK FM"));
        assertFalse(preset(3).isChecked());

        // tap selects a preset; a free slot selects nothing; long press stores the station there
        app.click(preset(2));
        expect("preset 2", () -> app.carValue("radioFrequency") == 94800 && preset(2).isChecked());
        app.click(preset(6));
        assertTrue(app.until(() -> !TunerHelper.getInstance().isPresetsLoading()));
        preset(6).performLongClick();
        expect("stored in 6", () -> app.carValue("radioPreset") == 6 && preset(6).isChecked() && preset(6).getText().toString().equals("94.80"));
        assertEquals(94800, app.carValue("radioFrequency"));
        app.click(preset(1));
        expect("preset 1", () -> app.carValue("radioFrequency") == 88300);
        app.click(preset(6));
        expect("the stored slot tunes", () -> app.carValue("radioFrequency") == 94800 && preset(6).isChecked());

        // the next set (taken once the presets have loaded): B, empty in the car
        assertTrue(app.until(() -> !TunerHelper.getInstance().isPresetsLoading()));
        app.click(view(R.id.radio_change_band_count_layout));
        expect("set B", () -> app.carValue("radioPresetSetFM") == 1 && set().equals("B") && preset(1).getText().toString().equals(hold)
                && app.carValue("radioPreset") == 0 && !preset(6).isChecked() && !preset(2).isChecked());

        // mute and unmute from the second menu button
        app.click(app.screen.findViewById(R.id.menu_second_button));
        expect("muted", () -> app.carValue("audioMute") == 0);
        app.click(app.screen.findViewById(R.id.menu_second_button));
        expect("unmuted", () -> app.carValue("audioMute") == 1);

        // the frequency keypad: not while driving; parked, 98.5 tunes the car
        DraleLixControl.getInstance().setVehicleSpeed(50);
        app.click(view(R.id.radio_tune_station_id));
        assertFalse(ShadowDialog.getLatestDialog() instanceof FrequencyDialog);
        assertTrue(CarHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.app.getString(R.string.message_action_not_allowed)));
        ShadowDialog.getLatestDialog().dismiss();
        DraleLixControl.getInstance().setVehicleSpeed(0);
        app.click(view(R.id.radio_tune_station_id));
        Dialog pad = ShadowDialog.getLatestDialog();
        assertTrue(pad instanceof FrequencyDialog);
        for (int key : new int[] {R.id.phone_number_btn_9, R.id.phone_number_btn_8, R.id.phone_number_btn_5}) {
            pad.findViewById(key).performClick();
        }
        app.click(pad.findViewById(R.id.phone_number_call_btn));
        expect("98.5 from the keypad", () -> app.carValue("radioFrequency") == 98500 && shown().contains("98.50 MHz"));

        // the band dialog: AM, then DAB with the service's name and the previous service
        band(R.id.radio_band_am);
        expect("AM", () -> app.carValue("audioSource") == 1 && shown().contains("612 KHz") && preset(1).getText().toString().equals("612"));
        // the AM keypad: one digit is no frequency yet, so it cannot be tuned
        app.click(view(R.id.radio_tune_station_id));
        Dialog amPad = ShadowDialog.getLatestDialog();
        assertTrue(amPad instanceof FrequencyDialog);
        amPad.findViewById(R.id.phone_number_btn_5).performClick();
        assertFalse(amPad.findViewById(R.id.phone_number_call_btn).isEnabled());
        amPad.dismiss();
        band(R.id.radio_band_dab);
        expect("DAB", () -> app.carValue("audioSource") == 3 && shown().contains("RADIO UNO")
                && preset(2).getText().toString().equals("JAZZ LINE") && preset(4).getText().toString().equals(hold));
        assertEquals(View.INVISIBLE, view(R.id.radio_tune_station_id).getVisibility());
        app.click(view(R.id.radio_button_back));
        expect("DAB previous", () -> shown().contains("CLASSICA") && preset(3).isChecked());
        app.click(view(R.id.radio_button_next));
        expect("DAB next", () -> shown().contains("RADIO UNO") && preset(1).isChecked());
    }
}
