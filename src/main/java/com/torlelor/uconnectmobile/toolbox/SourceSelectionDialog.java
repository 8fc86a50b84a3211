/*
 * Offers three audio sources, mobile, USB and AUX, highlights the one currently active, and asks
 * the device to switch when one is tapped. updateSourceButtons is the one place that derives
 * button state: USB and AUX are enabled only while connected and reported available, and the
 * mobile entry keeps its look but swaps its click handler between switching to A2DP and showing a
 * no-music message. It runs once in onCreate and again on connection and available-sources events
 * received between onStart and onStop. An AudioSource event closes the dialog.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.library.MusicServiceManager;

import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.DquidPayload;
import dralelix.sdk.core.events.ConnectionStatus;
import dralelix.sdk.core.events.ConnectionStatus.ConnectionState;

import java.util.ArrayList;
import java.util.List;

/**
 * The source selection dialog. Single line menu for Mobile, USB and AUX input. Shows the current active source. The mobile source is disabled if the media library is empty, but we allow the
 * user the click the option to show a dialog.
 */
public class SourceSelectionDialog extends AppDialogs.SingleButtonDialog {

    /**
     * Used to show the no-music message from the mobile entry.
     */
    private Activity activity;

    /**
     * Index 0 mobile, 1 USB, 2 AUX, in the order onCreate adds them.
     */
    private List<View> sourceViews = new ArrayList<View>();

    private EventListener<ConnectionStatus> connectionListener = new EventListener<ConnectionStatus>() {
        @Override
        public void onEvent(final Event<ConnectionStatus> event) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a connected state triggers a redraw; on disconnect the buttons keep
                    // their state until the next redraw.
                    if (event.getData().getState() == ConnectionState.CONNECTED) {
                        updateSourceButtons();
                    }
                }
            });
        }
    };

    /**
     * DraleLix source status listener.
     */
    private EventListener<DquidPayload> sourceListener = new EventListener<DquidPayload>() {
        @Override
        public void onEvent(final Event<DquidPayload> event) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (event!=null) {
                        if (event.getName().equalsIgnoreCase("AudioSource")) {
                            // The decoded value is not used; any AudioSource event closes the
                            // dialog when it is showing.
                            ByteUtils.twoByteArrToInt(event.getData().getValue());
                            if (isShowing()) {
                                dismiss();
                            }
                        } else if (event.getName().equalsIgnoreCase("AudioAvailableSources")) {
                            // Available sources changed, so USB and AUX enablement is recomputed
                            // while the dialog stays open.
                            updateSourceButtons();
                        }
                    }
                }
            });
        }
    };

    /**
     * Switches to A2DP and closes; the connection listener is removed here before the usual
     * removal in onStop.
     */
    View.OnClickListener mobileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            DraleLixControl.getInstance().setAudioSource(Constants.AudioSource.A2DP, null);
            DraleLixControl.getInstance().getDralelixDevice().removeListener("EVENT_CONNECTION", connectionListener);
            SourceSelectionDialog.this.cancel();
        }
    };

    View.OnClickListener usbClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            DraleLixControl.getInstance().setAudioSource(Constants.AudioSource.USB, null);
            DraleLixControl.getInstance().getDralelixDevice().removeListener("EVENT_CONNECTION", connectionListener);
            SourceSelectionDialog.this.cancel();
        }
    };

    View.OnClickListener auxClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            DraleLixControl.getInstance().setAudioSource(Constants.AudioSource.AUX, null);
            DraleLixControl.getInstance().getDralelixDevice().removeListener("EVENT_CONNECTION", connectionListener);
            SourceSelectionDialog.this.cancel();
        }
    };

    /**
     * Constructor.
     */
    public SourceSelectionDialog(final Context context, int themeResId) {
        super(context, themeResId);

        // The cast requires the dialog to be built from an Activity; any other Context throws
        // ClassCastException here.
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_source_selection);

        sourceViews.add(findViewById(R.id.media_source_mobile_icon));
        sourceViews.add(findViewById(R.id.media_source_usb_icon));
        sourceViews.add(findViewById(R.id.media_source_aux_icon));

        // The mobile handler set here may be replaced by updateSourceButtons, which runs next.
        sourceViews.get(0).setOnClickListener(mobileClickListener);
        sourceViews.get(1).setOnClickListener(usbClickListener);
        sourceViews.get(2).setOnClickListener(auxClickListener);

        updateSourceButtons();

        View cancelButton = findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SourceSelectionDialog.this.cancel();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        DraleLixControl.getInstance().getDralelixDevice().registerListener("EVENT_CONNECTION", connectionListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioSource", sourceListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioAvailableSources", sourceListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        DraleLixControl.getInstance().getDralelixDevice().removeListener("EVENT_CONNECTION", connectionListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioSource", sourceListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioAvailableSources", sourceListener);
    }

    /**
     * Update the source buttons.
     */
    private void updateSourceButtons() {
        // Disconnected: USB and AUX are disabled at half opacity; the mobile entry is never
        // disabled or dimmed by this method.
        if (DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() != ConnectionState.CONNECTED) {
            sourceViews.get(1).setEnabled(false);
            sourceViews.get(2).setEnabled(false);

            sourceViews.get(1).setAlpha(0.5f);
            sourceViews.get(2).setAlpha(0.5f);
        } else {
            // Enabled state and opacity come from the same availability query, so an unavailable
            // source is both disabled and at half opacity.
            sourceViews.get(1).setEnabled(DraleLixControl.getInstance().isAudioSourceAvailable(Constants.AudioSource.USB));
            sourceViews.get(2).setEnabled(DraleLixControl.getInstance().isAudioSourceAvailable(Constants.AudioSource.AUX));

            if (DraleLixControl.getInstance().isAudioSourceAvailable(Constants.AudioSource.USB))
                sourceViews.get(1).setAlpha(1.0f);
            else
                sourceViews.get(1).setAlpha(0.5f);

            if (DraleLixControl.getInstance().isAudioSourceAvailable(Constants.AudioSource.AUX))
                sourceViews.get(2).setAlpha(1.0f);
            else
                sourceViews.get(2).setAlpha(0.5f);
        }

        // All three are cleared first so exactly one is selected below.
        for (View sourceView : sourceViews)
            sourceView.setSelected(false);

        if (DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.USB) {
            sourceViews.get(1).setSelected(true);
        } else if (DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.AUX) {
            sourceViews.get(2).setSelected(true);
        } else { // any other source counts as mobile
            sourceViews.get(0).setSelected(true);
        }

        // enable Mobile button if media library is available or if active source
        if (MusicServiceManager.getInstance().createLibrary(this.getContext()).isLoaded() || DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.A2DP) {
            // With the library loaded or A2DP already active the entry switches to A2DP; otherwise
            // a click only shows the no-music message and leaves the source unchanged.
            sourceViews.get(0).setOnClickListener(mobileClickListener);
        } else {
            // A new handler is created on each redraw while neither condition holds.
            sourceViews.get(0).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AppDialogs.showNoMusicMessage(activity, null, null).show();
                }
            });
        }
    }
}
