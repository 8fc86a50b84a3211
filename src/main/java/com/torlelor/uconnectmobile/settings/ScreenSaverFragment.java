/*
 * Lets the user switch a screen-saver timeout on or off and step it through six fixed values with
 * minus and plus arrows. selectedIndex points into timerValues and, in parallel, into the
 * timerLabels string array. applyTimer stores the chosen value in VehicleSettings, passes it
 * multiplied by 1000 to DialogTimeoutManager and shows its label. Turning the switch off sets the
 * manager's timeout to 0 and dims the arrows; turning it on reloads the stored value and applies
 * it again.
 */
package com.torlelor.uconnectmobile.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.toolbox.DialogTimeoutManager;
import com.torlelor.uconnectmobile.toolbox.VehicleSettings;
import com.torlelor.uconnectmobile.view.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class ScreenSaverFragment extends SettingsFragment implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private VehicleSettings settings;
    private FontTextView valueText;
    private LinearLayout plusMinusLayout;
    private ImageView minusIcon;
    private ImageView plusIcon;
    /**
     * Fixed timeout values filled in onCreateView; timerLabels must hold a label at each of these
     * positions.
     */
    private List<Integer> timerValues;
    String[] timerLabels;
    /**
     * Position in timerValues of the current value; -1 when the stored time is not one of the six
     * values.
     */
    int selectedIndex = 0;

    /**
     * Out-of-range indexes come back unchanged; applyTimer never reaches this with a negative
     * index because it returns first.
     */
    private int getTimerValue(int index) {
        if (index >= 0 && index < timerValues.size()) {
            return timerValues.get(index);
        }
        return index;
    }

    private int indexOfValue(int value) {
        return timerValues.indexOf(value);
    }

    private void openSettingsMenu() {
        getNavigator().navigateTo(OnBoardSettingsFragment.class);
    }

    /**
     * Dims and disables the arrow that would step past either end: minus at index 0, plus at the
     * last of the six values.
     */
    private void updateArrows() {
        if (selectedIndex == 0) {
            minusIcon.setEnabled(false);
            minusIcon.setAlpha(0.4f);
        } else {
            minusIcon.setEnabled(true);
            minusIcon.setAlpha(1);
        }

        if (selectedIndex == timerValues.size() - 1) {
            plusIcon.setEnabled(false);
            plusIcon.setAlpha(0.4f);
        } else {
            plusIcon.setEnabled(true);
            plusIcon.setAlpha(1);
        }
    }

    /**
     * A negative index, as left by a stored time outside the list, applies nothing. Example: index
     * 2 stores 60 and sets the manager's timeout to 60000.
     */
    public void applyTimer(int index) {
        if (index < 0)
            return;

        int timeout = getTimerValue(index);
        settings.setScreenSaverTime(timeout);
        DialogTimeoutManager.getInstance().setTimeout(timeout * 1000);
        valueText.setText(timerLabels[index]);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The enabled flag is saved on every change; when switched on, the stored time is looked
        // up again and reapplied.
        settings.setScreenSaverEnabled(isChecked);
        if (isChecked) {
            selectedIndex = indexOfValue(settings.getScreenSaverTime());
            applyTimer(selectedIndex);
            updateArrows();
        } else {
            DialogTimeoutManager.getInstance().setTimeout(0);
        }
        setControlsEnabled(isChecked);
        plusMinusLayout.setEnabled(isChecked);
    }

    @Override
    public void onClick(View v) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings_screen_saver, container, false);

        settings = VehicleSettings.newInstance();
        timerValues = new ArrayList<>();
        timerValues.add(15);
        timerValues.add(35);
        timerValues.add(60);
        timerValues.add(120);
        timerValues.add(300);
        timerValues.add(600);

        timerLabels = getActivity().getResources().getStringArray(R.array.settings_timers);

        minusIcon = (ImageView) root.findViewById(R.id.screensaver_minus_icon);
        plusIcon = (ImageView) root.findViewById(R.id.screensaver_plus_icon);

        valueText = (FontTextView) root.findViewById(R.id.screensaver_item_value);
        // If the stored time is not in the list, the index stays -1 and the value text keeps
        // whatever the layout shows.
        selectedIndex = timerValues.indexOf(settings.getScreenSaverTime());

        if (selectedIndex >= 0)
            valueText.setText(timerLabels[selectedIndex]);

        plusMinusLayout = (LinearLayout) root.findViewById(R.id.layout_plusminus_management);
        plusMinusLayout.setEnabled(false);

        updateArrows();

        minusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bounds check keeps selectedIndex within the list; the arrows are refreshed
                // before the new value is applied.
                if (selectedIndex > 0) {
                    --selectedIndex;
                    updateArrows();
                    applyTimer(selectedIndex);
                }
            }
        });

        plusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedIndex < timerValues.size() - 1) {
                    ++selectedIndex;
                    updateArrows();
                    applyTimer(selectedIndex);
                }
            }
        });

        // The listener is attached before setChecked, and every view it uses is looked up above,
        // so if this call turns the switch on, onCheckedChanged runs and applies the stored timer.
        final SwitchCompat toggle = (SwitchCompat) root.findViewById(R.id.settings_item_check);
        toggle.setOnCheckedChangeListener(this);
        toggle.setChecked(settings.isScreenSaverEnabled());
        setControlsEnabled(settings.isScreenSaverEnabled());

        ((OnBoardActivity)getActivity()).setBackButtonVisible(true);
        ((OnBoardActivity)getActivity()).setBackButtonIcon(R.drawable.radio_shape);
        ((OnBoardActivity)getActivity()).setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnBoardActivity) getActivity()).setBackButtonVisible(false);
                ((OnBoardActivity) getActivity()).setFirstMenuVisible(false);
                ((OnBoardActivity)getActivity()).setSecondMenuVisible(false);
                openSettingsMenu();
            }
        });

        return root;
    }

    /**
     * Disabled controls are shown at 30% opacity, separate from the 40% that updateArrows uses for
     * an arrow at either end.
     */
    private void setControlsEnabled(boolean en) {
        plusMinusLayout.setEnabled(en);
        if (en)
            plusMinusLayout.setAlpha(1.0f);
        else
            plusMinusLayout.setAlpha(0.3f);

        minusIcon.setEnabled(en);
        plusIcon.setEnabled(en);
    }
}
