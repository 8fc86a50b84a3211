/*
 * Shows a full-screen confirmation overlay after a camera action, driven by an integer media type
 * passed in the arguments bundle. onCreate reads the type and a duration, then onViewCreated binds
 * the views, sets the recording flag and calls updateUi. updateUi picks the texts and icon and
 * decides whether the overlay closes itself after a Handler delay. For type 3 a java.util.Timer
 * counts the remaining seconds down on its own thread and pushes each value to the UI thread
 * through updateCountdownLabel. The close button and the auto-dismiss runnable report to the
 * StartStopListener, when one is set, and clear the cameraDialogShowing flag on the shared device
 * signal handler.
 */
package com.torlelor.uconnectmobile.camera.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.capture.listeners.StartStopListener;
import com.torlelor.uconnectmobile.camera.util.CameraUtils;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.listeners.CanSignalHandler;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.DialogTimeoutManager;
import com.torlelor.uconnectmobile.view.FontTextView;
import com.selledor.ecodrive.ui.listener.OnOneOffClickListener;

import java.util.Timer;
import java.util.TimerTask;

public class CameraActionDialog extends DialogFragment {

    private static final String TAG = CameraActionDialog.class.getSimpleName();

    /**
     * Seconds left in the recording countdown, defaulting to 60 when no duration argument is
     * given; the timer thread decrements it and getRemainingSeconds returns it.
     */
    private int remainingSeconds;
    /**
     * Chooses the texts and behaviour in updateUi; it is -1 when there are no arguments, which
     * falls to the default case.
     */
    private int mediaType;
    private boolean recording;
    /**
     * Created only when recording; cancelled by the close button, by the countdown going below
     * zero, and in onDestroyView.
     */
    private Timer timer;
    /**
     * Holds the delayed auto-dismiss runnable; its pending messages are dropped when the close
     * button is clicked.
     */
    private Handler handler = new Handler();
    private StartStopListener callback;
    private Button closeButton;
    private TextView mediaLabel;
    private LinearLayout countdownLayout;
    private LinearLayout doneButtonLayout;
    private ImageView iconView;
    /**
     * Shared device state, fetched once when the fragment is constructed; the dialog clears its
     * cameraDialogShowing flag when it closes through the button or the timeout.
     */
    CanSignalHandler deviceState = DraleLixControl.getInstance().canSignalHandler;

    /**
     * Needs the views bound and the recording flag set before it runs. Types 1 and 2 keep the
     * button and auto-close after 3000 ms, and type 3 keeps the button and never auto-closes.
     * Types 4 and 5 hide the button row and auto-close after 1000 ms. Any other value keeps a
     * button with blank text and auto-closes after 3000 ms.
     */
    private void updateUi() {
        String buttonLabel = "", label = "";
        // timeout: dismiss automatically; a hidden close button shortens the delay
        boolean timeout = true, closeButtonVisible = false;
        int iconRes = R.drawable.check;
        switch (mediaType) {
            case 1:
                label = getString(R.string.ID_PW_011);
                buttonLabel = getString(R.string.ID_PW_012);
                timeout = true;
                closeButtonVisible = true;
                break;

            case 2:
                label = getString(R.string.ID_PW_013);
                buttonLabel = getString(R.string.ID_PW_014);
                timeout = true;
                closeButtonVisible = true;
                break;

            case 3: {
                label = getString(R.string.ID_PW_009);
                buttonLabel = getString(R.string.ID_PW_010);
                // Only the video case swaps the default check icon and turns off auto-dismiss,
                // leaving the button and the countdown as its ways to close.
                iconRes = R.drawable.video_mode_green;
                timeout = false;
                closeButtonVisible = true;
                break;
            }

            case 4:
                label = getString(R.string.ID_PW_013);
                buttonLabel = getString(R.string.ID_PW_014);
                break;

            case 5:
                label = getString(R.string.ID_PW_011);
                buttonLabel = getString(R.string.ID_PW_014);
                break;

            default:
                closeButtonVisible = true;
                break;
        }

        // The countdown row shows only for type 3, the recording case.
        countdownLayout.setVisibility(recording ? View.VISIBLE : View.GONE);
        iconView.setImageResource(iconRes);
        mediaLabel.setText(label);

        if (closeButtonVisible) {
            closeButton.setText(buttonLabel);
            closeButton.setOnClickListener(new OnOneOffClickListener() {
                @Override
                public void onOneClick(View view) {
                    // While recording, the button stops: the countdown timer is cancelled first so
                    // it stops ticking, then onStop is reported. Otherwise the button reports
                    // onStart. In both branches the DialogTimeoutManager timer restarts only when
                    // a callback is present.
                    if (recording) {
                        if (timer != null) timer.cancel();
                        if (callback != null) {
                            callback.onStop();
                            DialogTimeoutManager.getInstance().restartTimer();
                        }
                    } else {
                        if (callback != null) {
                            callback.onStart();
                            DialogTimeoutManager.getInstance().restartTimer();
                        }
                    }
                    // A runnable posted with postDelayed carries what 0, so this cancels the
                    // pending auto-dismiss below and keeps onStart from being reported a second
                    // time.
                    handler.removeMessages(0);
                    deviceState.cameraDialogShowing = false;
                    dismissAllowingStateLoss();
                }
            });
        } else {
            // The whole row is hidden, not just the button, so with back disabled these types
            // close only through the 1000 ms timeout.
            doneButtonLayout.setVisibility(View.GONE);
        }

        if (timeout) {
            Runnable dismissStopMode = new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        // Auto-dismiss reports onStart, not onStop; it is only scheduled for types
                        // other than 3.
                        callback.onStart();
                    }
                    deviceState.cameraDialogShowing = false;
                    dismissAllowingStateLoss();
                }
            };
            handler.postDelayed(dismissStopMode, closeButtonVisible ? 3000 : 1000);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, for example when the fragment is made with the plain constructor,
        // type -1 and 60 seconds are used.
        mediaType = args != null ? args.getInt("media_type_key", -1)
                : -1;
        remainingSeconds = args != null ?
                args.getInt("remaining_duration_key", 60) : 60;
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses are swallowed, so the overlay closes only through the button, the
        // auto-dismiss or the countdown.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // disable back
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.camera_action_dialog_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown task once the view is gone, so the timer thread no longer posts
        // label updates or dismisses the dialog.
        if (timer != null) timer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doneButtonLayout = (LinearLayout) view.findViewById(R.id.done_button_layout);
        closeButton = (Button) view.findViewById(R.id.close_camera_action_dialog);
        mediaLabel = (TextView) view.findViewById(R.id.media_taken_label);
        countdownLayout = (LinearLayout) view.findViewById(R.id.recording_countdown);
        iconView = (ImageView) view.findViewById(R.id.camera_action_icon);
        // Set before updateUi, which reads it for the countdown row and the button action.
        recording = mediaType == 3;

        updateUi();

        if (recording) {
            timer = new Timer();
            final FontTextView label = (FontTextView) view.findViewById(R.id.recording_countdown_label);
            // Placeholder text only; the first tick runs with no delay and replaces it with the
            // formatted remainingSeconds.
            label.setText("00:59");
            TimerTask recordDurationTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread: it shows the current value, then decrements it.
                    // With 60 seconds the ticks show 01:00 down to 00:00, and that last tick takes
                    // the value to -1, cancels the timer and dismisses, about 60 s after the
                    // start. This path does not call the callback or clear cameraDialogShowing.
                    updateCountdownLabel(label);
                    remainingSeconds--;
                    if (remainingSeconds < 0) {
                        timer.cancel();
                        dismissAllowingStateLoss();
                    }
                }
            };
            // Fixed-rate scheduling with no delay: the first tick runs at once, then one follows
            // every 1000 ms, aligned to the start time even if a tick runs late.
            timer.scheduleAtFixedRate(recordDurationTask, 0, 1000);
        }
    }

    /**
     * Stores the duration under the same key that onCreate reads.
     */
    public static CameraActionDialog createWithDuration(int mediaType, int duration) {
        CameraActionDialog instance = new CameraActionDialog();
        Bundle args = new Bundle();
        args.putInt("media_type_key", mediaType);
        args.putInt("remaining_duration_key", duration);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Leaves out the duration, so onCreate falls back to 60 seconds.
     */
    public static CameraActionDialog createForMedia(int mediaType) {
        CameraActionDialog instance = new CameraActionDialog();
        Bundle args = new Bundle();
        args.putInt("media_type_key", mediaType);
        instance.setArguments(args);
        return instance;
    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    private void updateCountdownLabel(final FontTextView label) {
        // The timer thread can tick after the fragment detaches; with no activity there is nowhere
        // to post the update.
        if (getActivity() == null) return;
        // Copied into a final local because the timer thread decrements the field right after this
        // call, before the posted runnable runs.
        final int seconds = remainingSeconds;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                AppLogger.logDebug(TAG, String.format("Remaining recording time: %s second/s", seconds));
                label.setText(CameraUtils.formatDuration(seconds));
            }
        });
    }

    /**
     * Optional: every use of the callback is null-checked, and without one the dialog still closes
     * but reports nothing.
     */
    public void setCallback(StartStopListener callback) {
        this.callback = callback;
    }

}
