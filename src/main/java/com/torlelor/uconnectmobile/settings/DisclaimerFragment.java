/*
 * Displays an HTML disclaimer whose accept button stays invisible and disabled until the text is
 * scrolled to the end, then reports each tap to an AcceptListener. While the fragment is resumed
 * it listens to the vehicle speed signal and to connection events from the DraleLixControl
 * singleton. On each speed value, a DisplayGate verdict that display is not safe shows a driving
 * warning dialog, and any other verdict dismisses it; a disconnect also dismisses it. Listeners
 * are added in onResume and removed in onPause, and the dialog is dismissed when the view is
 * destroyed.
 */
package com.torlelor.uconnectmobile.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.listeners.SignalListener;
import com.torlelor.uconnectmobile.model.DisclaimerHelper;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.DisplayGate;
import com.torlelor.uconnectmobile.view.EventScrollView;
import com.torlelor.uconnectmobile.view.FontButton;

import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.ConnectionStatus;

import java.util.Arrays;
import java.util.List;

public class DisclaimerFragment extends Fragment {


    /**
     * The speed listener subscribes to this single signal id.
     */
    private static final List<Integer> SPEED_MESSAGE_IDS = Arrays.asList(Constants.CANSignal.VehicleSpeed);

    private EventScrollView scrollView;

    private TextView disclaimerText;
    private FontButton acceptButton;
    private Dialog dialog;

    private AcceptListener acceptListener;

    private EventScrollView.ScrollEndListener scrollEndListener = new EventScrollView.ScrollEndListener() {
        @Override
        public void onScrollReachedEnd() {
            AppLogger.logDebug("DisclaimerFragment", "onScrollReachedEnd");
            // Fades in only from full transparency, so repeated end-of-scroll events do not
            // restart the animation; the button is enabled either way.
            if(DisclaimerFragment.this.acceptButton.getAlpha() == 0.0f) {
                DisclaimerFragment.this.acceptButton.animate()
                        .alpha(1.0f)
                        .setDuration(200l)
                        .start();
            }else{
                AppLogger.logDebug("DisclaimerFragment", "acceptDisclaimerButton alpha:" + acceptButton.getAlpha());
            }

            DisclaimerFragment.this.acceptButton.setEnabled(true);

        }
    };

    private View.OnClickListener acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, a tap does nothing.
            if (acceptListener != null) {
                acceptListener.onAccept();
            }
        }
    };

    // Shows the driving warning dialog while display is not allowed, hides it otherwise
    private SignalListener speedListener = new SignalListener() {
        @Override
        public List<Integer> getSignalIds() {
            return SPEED_MESSAGE_IDS;
        }

        @Override
        public void onSignalValue(int i, float value) {

            AppLogger.logDebug("DisclaimerFragment", "received speed can message " + value);

            // The decision rests on DisplayGate and not on the received value, which is only
            // logged; dialog changes are posted with runOnUiThread because views must be touched
            // on the UI thread.
            if (!DisplayGate.isSafeToDisplay() && dialog != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!dialog.isShowing()) {
                            AppLogger.logDebug("DisclaimerFragment", "show dialog");
                            dialog.show();
                            // Only a button that has not yet faded in is disabled while the
                            // warning shows.
                            if(DisclaimerFragment.this.acceptButton.getAlpha() == 0.0f) {
                                DisclaimerFragment.this.acceptButton.setEnabled(false);
                            }

                        }
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                            AppLogger.logDebug("DisclaimerFragment", "dismiss dialog");
                            dialog.dismiss();

                            // Re-enables only a fully visible button, meaning the text was already
                            // scrolled to the end.
                            if(DisclaimerFragment.this.acceptButton.getAlpha() == 1.0f) {
                                DisclaimerFragment.this.acceptButton.setEnabled(true);

                            }

                        }
                    }
                });
            }
        }
    };

    private EventListener<ConnectionStatus> connectionListener = new EventListener<ConnectionStatus>() {
        @Override
        public void onEvent(Event<ConnectionStatus> event) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a disconnect hides a visible warning; other connection states leave it
                    // as it is.
                    if (event.getValue().getState() == ConnectionStatus.ConnectionState.DISCONNECTED && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_disclaimer_layout, container, false);

        scrollView = (EventScrollView) view.findViewById(R.id.disclaimer_scrollview);
        disclaimerText = (TextView) view.findViewById(R.id.disclaimer_content);
        acceptButton = (FontButton) view.findViewById(R.id.accept_disclaimer_button);

        // the accept button stays hidden and disabled until the text is scrolled to the end
        DisclaimerFragment.this.acceptButton.setAlpha(0.0f);
        DisclaimerFragment.this.acceptButton.setEnabled(false);

        scrollView.setOnScrollReachedEndListener(scrollEndListener);
        acceptButton.setOnClickListener(acceptClickListener);

        // Kept in a field so the speed and connection listeners show and dismiss this same dialog.
        dialog = AppDialogs.showDrivingWarning((Context) getActivity());

        DisclaimerHelper disclaimerHelper = new DisclaimerHelper(getActivity());
        String t = disclaimerHelper.getDisclaimerText();
        // The disclaimer text is HTML and is rendered through Html.fromHtml.
        disclaimerText.setText(Html.fromHtml(t));

        return view;
    }

    @Override
    public void onPause() {
        // Both listeners are removed on pause so the warning is not driven while the fragment is
        // off screen; onResume adds them back.
        DraleLixControl.getInstance().removeListener(speedListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("EVENT_CONNECTION", connectionListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        DraleLixControl.getInstance().getDralelixDevice().registerListener("EVENT_CONNECTION", connectionListener);
        DraleLixControl.getInstance().addListener(speedListener);
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog does not outlive the fragment's view.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }

    public void setAcceptListener(AcceptListener acceptListener) {
        this.acceptListener = acceptListener;
    }



    /**
     * Called on every tap of the enabled accept button, so it can fire more than once.
     */
    public interface AcceptListener {
        void onAccept();
    }
}
