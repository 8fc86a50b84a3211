/*
 * Shows one warning picked from a serialized list in the fragment arguments, with its title and
 * icon, and lists its description rows only after the user taps read-more while DisplayGate allows
 * display. A SignalListener is registered with DraleLixControl in onCreateView and removed in
 * onDestroyView. Whenever one of its signals arrives while display is not allowed, it collapses
 * the rows and fades the read-more button back in on the UI thread. The first child of
 * warningsContainer is always kept, and rows are added and removed after it. Without arguments or
 * a list, it navigates to MyCarFragment.
 */
package com.torlelor.uconnectmobile.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.listeners.SignalListener;
import com.torlelor.uconnectmobile.model.Warning;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.DisplayGate;
import com.torlelor.uconnectmobile.toolbox.WarningsLoader;
import com.torlelor.uconnectmobile.view.FontTextView;

import java.util.Arrays;
import java.util.List;

/**
 * Details of a Warning.
 */
public class WarningDetailFragment extends NavigableFragment implements View.OnClickListener {

    /**
     * Entry chosen by the WARNING_ID index, kept so onClick can build its description rows later.
     */
    private Warning warning;
    /**
     * Container whose child at index 0 is never removed; description rows are appended after it.
     */
    private LinearLayout warningsContainer;
    /**
     * An alpha below 1 means onClick has hidden the button, which is how the signal listener knows
     * the rows may be showing.
     */
    private FontTextView readMoreButton;
    /**
     * Loaded in onCreateView before bindWarning runs, because bindWarning puts this bitmap on the
     * icon view.
     */
    private Bitmap warningIcon;

    // Signal ids watched while the detail is shown
    private static final List<Integer> hiddenWarningIds = Arrays.asList(Constants.CANSignal.VehicleSpeed);

    /**
     * Subscribed to the ids in hiddenWarningIds; view changes are posted to the UI thread because
     * callbacks arrive on a background thread.
     */
    private SignalListener connectionListener = new SignalListener() {
        @Override
        public List<Integer> getSignalIds() {
            return hiddenWarningIds;
        }

        @Override
        public void onSignalValue(int signalId, float value) {
            // onSignalValue runs in background thread.

            if (!DisplayGate.isSafeToDisplay()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fades the button back only if onClick hid it, so a stream of signals
                        // does not restart the animation each time.
                        if (readMoreButton.getAlpha() < 1.0f) {
                            readMoreButton.animate().alpha(1.0f).setDuration(300L).start();
                            readMoreButton.setEnabled(true);
                        }
                        // Keeps child 0 and drops the rest; with 4 children it removes indices 1
                        // to 3, and with 1 child it removes none.
                        warningsContainer.removeViews(1, warningsContainer.getChildCount() - 1);
                    }
                });
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.my_car_read_more) {
            // Rows are shown only when the gate allows it; otherwise the user gets the not-allowed
            // dialog and nothing changes.
            if (DisplayGate.isSafeToDisplay()) {
                readMoreButton.animate().alpha(0.0f).setDuration(300L).start();
                readMoreButton.setEnabled(false);
                Animation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showWarningSections(warning);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The set's duration of 0 overrides the fade's, so onAnimationEnd fires as soon as
                // the container animates and then builds the rows.
                AnimationSet animation = new AnimationSet(false);
                animation.addAnimation(fadeIn);
                animation.setDuration(0);
                warningsContainer.startAnimation(animation);
            } else {
                AppDialogs.showActionNotAllowed(getActivity(), false, null);
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mycar_warning, container, false);

        view.findViewById(R.id.warning_info);
        warningsContainer = (LinearLayout) view.findViewById(R.id.warning_info);

        if (getArguments() != null) {
            // Unchecked cast of the "WARNINGS" argument; a null list sends the user to
            // MyCarFragment instead.
            List<Warning> warnings = (List<Warning>) getArguments().getSerializable("WARNINGS");
            if (warnings != null) {

                ((OnBoardActivity) getActivity()).setBackButtonVisible(true);
                ((OnBoardActivity) getActivity()).setBackButtonIcon(R.drawable.radio_shape);
                ((OnBoardActivity) getActivity()).setBackButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ((OnBoardActivity) getActivity()).setBackButtonVisible(false);
                        ((OnBoardActivity) getActivity()).setFirstMenuVisible(false);
                        ((OnBoardActivity) getActivity()).setSecondMenuVisible(false);

                        // Passes the same arguments back so the dictionary screen still has the
                        // warning list.
                        getNavigator().navigateTo(MyCarDictionaryFragment.class, getArguments());
                    }
                });

                // WARNING_ID is a list index that defaults to 0; an index outside the list makes
                // get throw.
                int warningId = getArguments().getInt("WARNING_ID", 0);
                warning = warnings.get(warningId);

                warningIcon = WarningsLoader.loadWarningIcon(getActivity(), warning.getImageId());
                bindWarning(view, warning);
            }
            else
                getNavigator().navigateTo(MyCarFragment.class, getArguments());
        }
        else
        getNavigator().navigateTo(MyCarFragment.class, getArguments());

        // Registered on every path, including the redirect ones, and balanced by removeListener in
        // onDestroyView.
        DraleLixControl.getInstance().addListener(connectionListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        DraleLixControl.getInstance().removeListener(connectionListener);
        super.onDestroyView();
    }

    private View createInfoRow(String description) {
        View warningRow = View.inflate(getActivity(), R.layout.layout_warning_info, null);
        TextView desc = (TextView) warningRow.findViewById(R.id.warning_section_description);
        desc.setText(description);
        desc.setTextColor(getResources().getColor(R.color.warning_section_detail_description_text));

        return warningRow;
    }

    private void bindWarning(View view, Warning warning) {
        readMoreButton = (FontTextView) view.findViewById(R.id.my_car_read_more);
        ((ImageView) view.findViewById(R.id.warning_icon)).setImageBitmap(warningIcon);
        readMoreButton.setOnClickListener(this);

        TextView warningTitle = ((TextView) view.findViewById(R.id.warning_detail_title));
        warningTitle.setText(warning.getTitle());
    }

    private void showWarningSections(Warning warning) {
        // Clears earlier rows first, so tapping read-more again does not duplicate them.
        warningsContainer.removeViews(1, warningsContainer.getChildCount() - 1);
        for (Warning.Description description : warning.getDescriptions()) {
            String text = description.getText();
            // Text ending in a colon is uppercased; for example "Causes:" becomes "CAUSES:".
            if (WarningsLoader.endsWithColon(text)) {
                text = text.toUpperCase();
            }
            View descriptionRow = createInfoRow(text);
            warningsContainer.addView(descriptionRow);
        }
    }

}
