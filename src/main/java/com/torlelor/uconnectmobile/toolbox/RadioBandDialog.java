/*
 * Lets the user switch the car radio between FM, AM and, when the car reports it available, DAB,
 * sending the choice to the device and closing. The highlighted band is decided once in onCreate
 * from the current audio source and stored in currentBand, and updateBandButtons draws enablement,
 * DAB visibility and the highlight from that stored value and the live connection state.
 * Connection and source events, received between onStart and onStop and posted to the main thread,
 * either redraw the buttons or close the dialog. A disconnect, or a switch to a source that is not
 * a tuner, closes it.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.DquidPayload;
import dralelix.sdk.core.events.ConnectionStatus;
import dralelix.sdk.core.events.ConnectionStatus.ConnectionState;
import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;

/**
 * Radio band (AM or FM or DAB - only if enabled in the car) dialog.
 */

public class RadioBandDialog extends BaseDialog {

    private View fmButton;
    private View amButton;
    private View dabButton;
    /**
     * Hidden together with the DAB button when DAB is unavailable.
     */
    private View dabSeparator;

    /**
     * 0 FM, 1 AM, 2 DAB; set only in onCreate, so later source events redraw the buttons without
     * changing which band is highlighted.
     */
    private int currentBand;

    /**
     * Connection status listener, refreshes the buttons when connected and closes the dialog otherwise.
     */
    private EventListener<ConnectionStatus> connectionListener = new EventListener<ConnectionStatus>() {
        @Override
        public void onEvent(final Event<ConnectionStatus> event) {
            // Posting to the main looper runs the handling on the main thread whatever thread
            // delivered the event.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Any state other than connected closes the dialog instead of redrawing it.
                    if (event.getData().getState() == ConnectionState.CONNECTED) {
                        updateBandButtons();
                    } else {
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                }
            });
        }
    };

    /**
     * Registered under both AudioSource and AudioAvailableSources and told apart by a
     * case-insensitive name match. A source that AudioSourceTypes.isTuner rejects closes the
     * dialog.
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
                            if (AudioSourceTypes.isTuner(DraleLixControl.getInstance().getAudioSource())) {
                                updateBandButtons();
                            } else {
                                if (isShowing()) {
                                    dismiss();
                                }
                            }
                        } else if (event.getName().equalsIgnoreCase("AudioAvailableSources")) {
                            updateBandButtons();
                        }
                    }
                }
            });
        }
    };

    /**
     * Constructor
     */
    public RadioBandDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AM is checked before DAB, and anything else, FM included, maps to 0.
        if (AudioSourceTypes.isAm(DraleLixControl.getInstance().getAudioSource())) {
            currentBand = 1;
        } else if (AudioSourceTypes.isDab(DraleLixControl.getInstance().getAudioSource())) {
            currentBand = 2;
        } else {
            currentBand = 0;
        }

        setContentView(R.layout.dialog_radio_band_selection);

        fmButton = findViewById(R.id.radio_band_fm);
        amButton = findViewById(R.id.radio_band_am);
        dabButton = findViewById(R.id.radio_band_dab);
        dabSeparator = findViewById(R.id.dab_separator);
        ViewGroup holder = (ViewGroup) findViewById(R.id.radio_selection_holder);

        // Called after the views are looked up because it touches every button field; the
        // listeners registered in onStart also call it, and onStart runs after onCreate.
        updateBandButtons();

        fmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is passed as null, and the dialog closes right after asking
                // for the change without waiting for a confirming event.
                DraleLixControl.getInstance().setAudioSource(Constants.AudioSource.FM, null);
                dismiss();
            }
        });

        amButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DraleLixControl.getInstance().setAudioSource(Constants.AudioSource.AM, null);
                dismiss();
            }
        });

        dabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DraleLixControl.getInstance().setAudioSource(Constants.AudioSource.DAB, null);
                dismiss();
            }
        });

        View cancelButton = findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so a cancel listener set on the dialog also runs
                // before it closes.
                RadioBandDialog.this.cancel();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each registration pairs with a removal in onStop.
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
     * Updates the radio band buttons.
     */
    private void updateBandButtons() {

        // When not connected all three buttons are dimmed to half opacity and disabled; DAB
        // visibility and the highlight are left as they were.
        if (DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() != ConnectionState.CONNECTED) {
            fmButton.setAlpha(0.5f);
            amButton.setAlpha(0.5f);
            dabButton.setAlpha(0.5f);

            fmButton.setEnabled(false);
            amButton.setEnabled(false);
            dabButton.setEnabled(false);
        } else {
            fmButton.setAlpha(1f);
            amButton.setAlpha(1f);
            dabButton.setAlpha(1f);

            fmButton.setEnabled(true);
            amButton.setEnabled(true);
            dabButton.setEnabled(true);

            // DAB availability is checked on each redraw, so an AudioAvailableSources event can
            // show or hide it while the dialog is open.
            if (DraleLixControl.getInstance().isAudioSourceAvailable(Constants.AudioSource.DAB)) {
                dabButton.setVisibility(View.VISIBLE);
                dabSeparator.setVisibility(View.VISIBLE);
            } else {
                dabButton.setVisibility(View.GONE);
                dabSeparator.setVisibility(View.GONE);
            }

            // All three are cleared first so exactly one ends up selected.
            amButton.setSelected(false);
            fmButton.setSelected(false);
            dabButton.setSelected(false);

            switch (currentBand) {
            // The default label shares the FM case, so any unexpected currentBand value highlights
            // FM.
            default:
            case 0:
                fmButton.setSelected(true);
                break;

            case 1:
                amButton.setSelected(true);
                break;

            case 2:
                dabButton.setSelected(true);
                break;
            }
        }
    }
}
