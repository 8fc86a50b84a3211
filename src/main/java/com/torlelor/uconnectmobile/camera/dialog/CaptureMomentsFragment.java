/*
 * Runs a camera screen that shows a live preview, takes photos and records videos of up to 60
 * seconds, and switches its controls between a parked layout and a driving layout based on vehicle
 * speed from the connected device. Preview start runs in StartCameraPreviewTask, which reports
 * back through onRecorderReady on success or onRecordingStopped on failure. Recording starts in
 * StartVideoRecordingTask and ends through endVideoRecording followed by stopPreview. Shared flags
 * such as parked, recording, videoMode, frontCamera and stopRequested are read by most methods, so
 * changing one path affects button visibility, menu state and whether the camera is held across
 * pauses. Button and menu taps all go through dispatchAction, which allows at most one action per
 * second before handleAction routes it.
 */
package com.torlelor.uconnectmobile.camera.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dralelix.sdk.core.events.ConnectionStatus;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.capture.listeners.LevelListener;
import com.torlelor.uconnectmobile.capture.listeners.RecordingCallback;
import com.torlelor.uconnectmobile.capture.listeners.StartStopListener;
import com.torlelor.uconnectmobile.capture.listeners.ToggleListener;
import com.torlelor.uconnectmobile.capture.menu.MenuSection;
import com.torlelor.uconnectmobile.camera.tasks.SaveCapturedImageTask;
import com.torlelor.uconnectmobile.camera.tasks.StartCameraPreviewTask;
import com.torlelor.uconnectmobile.camera.util.CameraUtils;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.listeners.CanSignalHandler;
import com.torlelor.uconnectmobile.dquiddevice.listeners.SignalListener;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.support.ListenerRegistry;
import com.torlelor.uconnectmobile.toolbox.DisplayGate;
import com.torlelor.uconnectmobile.view.FontTextView;
import com.selledor.ecodrive.utils.MessageUtility;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own callback target: the preview task reports through onRecorderReady and
 * onRecordingStopped, mode changes arrive through onLevelChanged, button presses through onClick
 * and onTouch, and back presses through handleBackPress.
 */
public class CaptureMomentsFragment extends Fragment implements View.OnClickListener, RecordingCallback, LevelListener,
        View.OnTouchListener, ListenerRegistry.BackPressListener {

    private static final String TAG = SaveCapturedImageTask.class.getSimpleName();
    /**
     * Returned from speedListener.getSignalIds, so vehicle speed is the only signal this fragment
     * receives from DraleLixControl.
     */
    private static final List<Integer> SPEED_SIGNAL_IDS = Arrays.asList(Constants.CANSignal.VehicleSpeed);

    private SharedPreferences preferences;
    private OrientationEventListener orientationListener;
    private CamcorderProfile camcorderProfile;
    private MediaRecorder mediaRecorder;
    private StartCameraPreviewTask previewTask;
    private StartVideoRecordingTask recordingTask;
    private CameraActionDialog recordingDialog;
    private CameraOptionDialog switchOptionDialog;
    private Camera camera;
    private File outputFile;
    private Timer countdownTimer;
    private TextureView cameraPreview;
    private View blankPreview;
    private RelativeLayout cameraControlLayout;
    private ImageView recordVideoButton;
    private ImageView galleryButton;
    private ImageView captureImageButton;
    private ConstraintLayout drivingModeView;
    private LinearLayout parkingCountdownLayout;
    private FontTextView parkingCountdownLabel;
    private LinearLayout drivingTakePictureLayout;
    private LinearLayout drivingRecordVideoLayout;
    private ContentLoadingProgressBar loadingProgress;

    /**
     * Persisted under "isVideoModePreference"; driving forces it to true, and returning to parked
     * restores the stored preference.
     */
    private boolean videoMode;
    /**
     * Persisted under "isFrontCamera"; driving forces the rear camera, and returning to parked
     * restores the stored facing.
     */
    private boolean frontCamera;
    /**
     * Set once the first preview succeeds; camera switching and the mode dialog are refused until
     * then.
     */
    private boolean cameraReady;
    /**
     * Cleared in onPause so the photo-save callback does not touch the UI or show a dialog while
     * the fragment is paused.
     */
    private boolean resumed;
    /**
     * Becomes true only in StartVideoRecordingTask.onPostExecute after the recorder starts, and is
     * cleared at the start of endVideoRecording.
     */
    private boolean recording;
    /**
     * Set by the menu button; from then on onRecorderReady ignores new previews, and onPause
     * releases the camera even during a recording.
     */
    private boolean stopRequested;
    /**
     * Set by abortRecording so that the completion dialog is shown once the next preview reports
     * ready.
     */
    private boolean pendingCompletionDialog;
    /**
     * Starts from DisplayGate and is then driven by speed samples and disconnect events through
     * onVehicleSpeedChanged.
     */
    private boolean parked = DisplayGate.isSafeToDisplay();
    private boolean capturingPhoto;

    /**
     * Holds the elapsedRealtime of the last action dispatchAction accepted, and is the basis of
     * its one-second throttle.
     */
    private long lastActionMillis = 0;
    /**
     * Holds the seconds left in the current recording; it is set to 60 at start, decremented by
     * the countdown task, and handed to and from the recording dialog.
     */
    private int remainingSeconds;
    /**
     * Holds the display orientation last applied by applyOrientation (0 or 180). A value of 180
     * tells SaveCapturedImageTask the photo was taken upside down.
     */
    private int cameraOrientation;
    /**
     * Counts consecutive preview failures for the retry limit in onRecordingStopped; a successful
     * preview resets it to zero.
     */
    private int previewFailures = 0;

    /**
     * Holds the wall-clock time of the last speed sample that was acted on, so later samples can
     * be thinned out.
     */
    private long lastSpeedCheckMillis;

    /**
     * Its paused flag is set to true whenever a photo or video completion dialog is shown.
     */
    CanSignalHandler canSignalHandler = DraleLixControl.getInstance().canSignalHandler;

    /**
     * On a device disconnect, dismisses any open mode dialog and treats the vehicle as parked, so
     * the full parked controls come back. The work is posted to the UI thread because it changes
     * views.
     */
    private EventListener<ConnectionStatus> connectionListener = new EventListener<ConnectionStatus>() {
        @Override
        public void onEvent(final Event<ConnectionStatus> event) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (event.getData().getState() == ConnectionStatus.ConnectionState.DISCONNECTED) {
                        if (switchOptionDialog != null) {
                            switchOptionDialog.dismiss();
                        }
                        onVehicleSpeedChanged(true, false);
                    }
                }
            });
        }
    };

    /**
     * Turns raw speed samples into parked or driving transitions, acting on at most one sample per
     * second.
     */
    private SignalListener speedListener = new SignalListener() {
        @Override
        public List<Integer> getSignalIds() {
            return SPEED_SIGNAL_IDS;
        }

        @Override
        public void onSignalValue(int signalID, final float value) {
            long now = System.currentTimeMillis();
            // The check is strict, so a sample exactly 1000 ms after the last accepted one is
            // dropped. For example, with samples at 0, 400, 1000 and 1001 ms after an accepted
            // one, only the 1001 ms sample is acted on.
            if (now > lastSpeedCheckMillis + 1000) {
                lastSpeedCheckMillis = now;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // speeds up to 5 count as parked
                        boolean parked = value <= 5.0f;
                        // Samples that report the same state as before are ignored inside
                        // onVehicleSpeedChanged, so steady driving causes no UI work.
                        onVehicleSpeedChanged(parked, false);
                    }
                });
            }
        }
    };


    public static CaptureMomentsFragment newInstance() {
        return new CaptureMomentsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers for back presses; handleBackPress answers every one with true.
        ListenerRegistry.getInstance().addListener(this);
    }

    /**
     * Each click is routed through dispatchAction, so the one-second throttle covers the on-screen
     * buttons and the driving-mode panels alike.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_gallery_button:
                dispatchAction(MenuSection.GALLERY);
                break;
            case R.id.capture_image_button:
                dispatchAction(MenuSection.CAPTURE_IMAGE);
                break;
            case R.id.record_video_button:
                dispatchAction(MenuSection.CAPTURE_VIDEO);
                break;
            case R.id.driving_mode_record_video:
                dispatchAction(MenuSection.DRIVING_CAPTURE_VIDEO);
                break;
            case R.id.driving_mode_take_picture:
                dispatchAction(MenuSection.DRIVING_CAPTURE_IMAGE);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_capture_moments, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the connection listener that onResume registers; the speed listener is removed
        // earlier, in onPause.
        DraleLixControl.getInstance().getDralelixDevice().removeListener("EVENT_CONNECTION", connectionListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ListenerRegistry.getInstance().removeListener(this);
    }

    @Override
    public void onPause() {
        // Resetting these first stops a photo-save callback that finishes later from re-enabling
        // buttons or showing a dialog.
        resumed = false;
        capturingPhoto = false;
        disableOrientationListener();
        // The camera and recorder are released on pause unless a recording is running and the
        // menu was not pressed; a running recording keeps them held across pauses.
        if (stopRequested || !recording) {
            releaseMediaRecorder();
            stopPreview(false);
        }

        DraleLixControl.getInstance().removeListener(speedListener);
        AppLogger.logDebug(TAG, "DraleLix vehicle speed listener unregistered.");
        AppLogger.logDebug(TAG, String.format("%s is onPause()", TAG));
        super.onPause();
    }

    /**
     * Restarts the preview unless a recording survived the pause, and registers the speed and
     * connection listeners again.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logDebug(TAG, String.format("%s is onResume()", TAG));
        resumed = true;
        if (recording) {
            AppLogger.logDebug(TAG, "A recording is in progress when app has been put to paused/stopped.\nWill not restart preview but will register orientation listener here.");
            // The camera is still held from before the pause, so only orientation tracking has to
            // be turned back on.
            startOrientationListener();
        } else {
            // The preview start is posted 250 ms later on the preview view's queue instead of
            // running inline.
            cameraPreview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCameraPreview();
                }
            }, 250);
        }

        DraleLixControl.getInstance().addListener(speedListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("EVENT_CONNECTION", connectionListener);
        AppLogger.logDebug(TAG, "DraleLix vehicle speed listener registered.");
    }

    /**
     * Dims the three parked buttons to half opacity while a finger is down and restores full
     * opacity on release or cancel.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.show_gallery_button:
            case R.id.capture_image_button:
            case R.id.record_video_button:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                break;
        }
        // The event is not consumed, so the click listener still fires after this visual feedback.
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Mode and facing are restored from the activity's private preferences, the same store
        // that switchCamera and onLevelChanged write to.
        preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        videoMode = preferences.getBoolean("isVideoModePreference", false);
        frontCamera = preferences.getBoolean("isFrontCamera", false);

        blankPreview = view.findViewById(R.id.camera_preview_blank);

        cameraPreview = view.findViewById(R.id.camera_preview);
        cameraPreview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                AppLogger.logDebug(TAG, "surface: onSurfaceTextureAvailable");
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                AppLogger.logDebug(TAG, "surface: onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // If the preview surface goes away during a recording, the recording is aborted
                // and the completion dialog is shown at once.
                if (recording) {
                    abortRecording();
                    showRecordingCompleted();
                    AppLogger.logDebug(TAG, "error in Recording: onSurfaceTextureDestroyed");
                }
                // Returning false tells TextureView not to release the SurfaceTexture itself after
                // this callback.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });

        // The activity's menu button is wired to the MENU action here but stays disabled until
        // onRecorderReady enables it.
        cameraControlLayout = view.findViewById(R.id.camera_control_buttons);

        ((OnBoardActivity) getActivity()).getMenuButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchAction(MenuSection.MENU);
            }
        });
        captureImageButton = view.findViewById(R.id.capture_image_button);
        galleryButton = view.findViewById(R.id.show_gallery_button);
        recordVideoButton = view.findViewById(R.id.record_video_button);
        loadingProgress = view.findViewById(R.id.camera_loading_progress);

        drivingModeView = view.findViewById(R.id.driving_mode_capture_view);
        parkingCountdownLayout = view.findViewById(R.id.recording_countdown_parking);
        parkingCountdownLabel = view.findViewById(R.id.recording_countdown_label_parking);
        drivingTakePictureLayout = view.findViewById(R.id.driving_mode_take_picture);
        drivingRecordVideoLayout = view.findViewById(R.id.driving_mode_record_video);

        // The parked buttons stay hidden until the first preview succeeds; onRecorderReady makes
        // the record and gallery buttons visible.
        recordVideoButton.setVisibility(View.GONE);
        galleryButton.setVisibility(View.GONE);
        captureImageButton.setVisibility(View.GONE);

        recordVideoButton.setOnClickListener(this);
        captureImageButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);

        ((OnBoardActivity) getActivity()).getMenuButton().setEnabled(false);

        if (DraleLixControl.getInstance().isConnected()) {
            onVehicleSpeedChanged(parked, true);
        }
    }

    private void startCameraPreview() {
        AppLogger.logDebug(TAG, "on startCameraPreviewTask()");
        // The spinner is shown only while parked, because the driving overlay covers the parked
        // controls.
        loadingProgress.setVisibility(parked ? View.VISIBLE : View.GONE);
        // Without an activity the rotation falls back to 0.
        int rotation = getActivity() != null ? getActivity().getWindowManager().getDefaultDisplay().getRotation() : 0;

        // Only one preview task may run at a time; a finished or cancelled task is replaced by a
        // new one.
        if (previewTask != null && previewTask.getStatus() == AsyncTask.Status.RUNNING) {
            AppLogger.logDebug(TAG, "startCameraPreviewTask is already in progress; ignoring duplicate call");
        } else {
            previewTask = new StartCameraPreviewTask(frontCamera, rotation, this, cameraPreview);
            previewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void startOrientationListener() {
        // A new listener is created on every call; rotation is applied only while a camera is
        // held.
        orientationListener = new OrientationEventListener(getActivity()) {
            @Override
            public void onOrientationChanged(int angle) {
                if (camera != null) {
                    applyOrientation(angle);
                }
            }
        };

        if (orientationListener.canDetectOrientation()) {
            AppLogger.logDebug(TAG, "canDetectOrientation - true");
            orientationListener.enable();
        } else {
            AppLogger.logDebug(TAG, "canDetectOrientation - false");
            orientationListener.disable();
        }
    }

    /**
     * Maps the device angle to a display orientation with dead zones. An angle from 60 to 120
     * selects 180 and an angle from 240 to 300 selects 0; other angles keep the current value. For
     * example, 90 gives 180, 150 leaves it unchanged, and 270 gives 0. The camera is updated only
     * when the value actually changes.
     */
    private void applyOrientation(int orientation) {
        if (orientation >= 60 && orientation <= 120 && cameraOrientation != 180) {
            cameraOrientation = 180;
            camera.setDisplayOrientation(cameraOrientation);
        } else if (orientation >= 240 && orientation <= 300 && cameraOrientation != 0) {
            cameraOrientation = 0;
            camera.setDisplayOrientation(cameraOrientation);
        }
    }

    private void disableOrientationListener() {
        if (orientationListener != null) {
            orientationListener.disable();
            AppLogger.logDebug(TAG, "Orientation listener disabled");
        }
    }

    /**
     * Shows the driving overlay and hides the parked controls (or the reverse) to match parked,
     * and shows the activity's side menus only while parked and not recording.
     */
    private void updateViewsForSpeed(boolean animated) {
        AppLogger.logDebug(TAG, "start of manageViewVisibilityByCarSpeed()");
        if (!parked) {
            // The overlay is set to alpha 0 and made visible before the animation starts, so it
            // can fade in from transparent.
            drivingModeView.setAlpha(0);
            drivingModeView.setVisibility(View.VISIBLE);

            if (switchOptionDialog != null && switchOptionDialog.getDialog() != null && switchOptionDialog.getDialog().isShowing()) {
                switchOptionDialog.dismissAllowingStateLoss();
                AppLogger.logDebug(TAG, "Dismissing dialog option to switch to take picture / record video");
            }
        }

        // With animated false the duration is 0. The final visibility is set in onAnimationEnd
        // from parked as it is at that moment, so a later state change is still honoured.
        drivingModeView.animate()
                .alpha(!parked ? 1f : 0f)
                .setDuration(animated ? 250 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        drivingModeView.setVisibility(parked ? View.GONE : View.VISIBLE);
                    }
                });

        cameraControlLayout.setVisibility(parked ? View.VISIBLE : View.GONE); //check if parked

        ((OnBoardActivity) getActivity()).setFirstMenuVisible(parked && !recording);
        ((OnBoardActivity) getActivity()).setSecondMenuVisible(parked && !recording);

        // Both driving panels are clickable only while driving; the two expressions state the same
        // condition in different forms.
        drivingTakePictureLayout.setOnClickListener(parked ? null : this);
        drivingRecordVideoLayout.setOnClickListener(!parked ? this : null);
        AppLogger.logDebug(TAG, "end of manageViewVisibilityByCarSpeed()");
    }

    /**
     * In video mode the record button toggles between start and stop icons and a separate capture
     * button is shown. In photo mode the record button becomes the shutter, and
     * toggleVideoRecording sends it to takePicture.
     */
    private void updateCameraModeButtons() {
        AppLogger.logDebug(TAG, String.format("start of manageCameraModeButtons(); isVideoMode?: %s", videoMode));
        if (videoMode) {
            if (recording) {
                recordVideoButton.setImageResource(R.drawable.stop_video);
            } else {
                recordVideoButton.setImageResource(R.drawable.start_video);
            }
            captureImageButton.setOnClickListener(this);
            captureImageButton.setOnTouchListener(this);
            captureImageButton.setVisibility(View.VISIBLE);
        } else {
            captureImageButton.setOnClickListener(null);
            captureImageButton.setOnTouchListener(null);
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the other
            // buttons do not shift.
            captureImageButton.setVisibility(View.INVISIBLE);
            recordVideoButton.setImageResource(R.drawable.shutter_white);
        }

        if (getActivity() != null) {
            ((OnBoardActivity) getActivity()).setSecondButtonIcon(videoMode ? R.drawable.video_mode : R.drawable.picture_mode);
        }

        AppLogger.logDebug(TAG, String.format("end of manageCameraModeButtons(); isVideoMode?: %s", videoMode));
    }

    private void captureImageWhileParked() {
        if (parked) {
            takePicture(false);
        }
    }

    /**
     * Handles the parked record/shutter button. In video mode it stops a running recording (cancel
     * countdown, stop with completion dialog, restart preview) or starts a new one. In photo mode
     * it takes a picture.
     */
    private void toggleVideoRecording() {
        if (parked) {
            if (videoMode) {
                if (recording) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    parkingCountdownLayout.setVisibility(View.GONE);
                    endVideoRecording(true);
                    stopPreview(true);
                } else {
                    // A start task that is still running means a recording is already being
                    // prepared, so a second tap does nothing.
                    if (recordingTask != null && recordingTask.getStatus() == AsyncTask.Status.RUNNING) {
                        AppLogger.logDebug(TAG, "A recording is already in progress; Ignoring request to start another video recording");
                        return;
                    }

                    galleryButton.setVisibility(View.INVISIBLE);
                    ((OnBoardActivity) getActivity()).setFirstMenuVisible(false);
                    ((OnBoardActivity) getActivity()).setSecondMenuVisible(false);
                    loadingProgress.setVisibility(View.INVISIBLE);
                    ((OnBoardActivity) getActivity()).setVideoRecording(true);
                    recordingTask = new StartVideoRecordingTask();
                    recordingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                takePicture(true);
            }
        }
    }

    private void captureImageWhileDriving() {
        if (!parked) {
            takePicture(false);
        }
    }

    /**
     * Driving recordings show their remaining time in a dialog rather than the parked countdown
     * label, so the dialog is opened with 60 seconds before the recorder starts.
     */
    private void startVideoWhileDriving() {
        if (!parked) {
            if (recordingTask != null && recordingTask.getStatus() == AsyncTask.Status.RUNNING) {
                AppLogger.logDebug(TAG, "A recording is already in progress; Ignoring request to start another video recording");
                return;
            }

            galleryButton.setVisibility(View.INVISIBLE);
            remainingSeconds = 60;
            showRecordingInProgress();
            ((OnBoardActivity) getActivity()).setVideoRecording(true);
            recordingTask = new StartVideoRecordingTask();
            recordingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Opens an image viewer only while parked and not recording; NEW_TASK launches it as a
     * separate task.
     */
    private void openGallery() {
        if (parked && !recording) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            AppLogger.logDebug(TAG, "Opening gallery...");
        }
    }

    private void switchCamera() {
        ((OnBoardActivity) getActivity()).setFirstButtonListener(null);
        if (!recording && cameraReady) {
            captureImageButton.setEnabled(false);
            recordVideoButton.setEnabled(false);
            galleryButton.setEnabled(false);

            frontCamera = !frontCamera;
            // Releasing the camera and restarting the preview with the flipped flag reopens the
            // other camera; the buttons disabled above are re-enabled in onRecorderReady.
            stopPreview(true);
            preferences.edit().putBoolean("isFrontCamera", frontCamera).apply();
        }
    }

    private void showCameraOptionDialog() {
        // The dialog is offered only after a preview has succeeded, and it is given this fragment
        // as its callback.
        if (cameraReady) {
            switchOptionDialog = CameraOptionDialog.newInstance();
            switchOptionDialog.setCallback(this);
            switchOptionDialog.show(getFragmentManager(), "switchCameraOption");
            AppLogger.logDebug(TAG, "Showing take picture/video dialog");
        } else {
            AppLogger.logDebug(TAG, "Camera not initialized; Will not show take picture/video dialog");
        }
    }


    /**
     * Marks the fragment as stopping and hands control to the activity. The activity is told
     * whether a parked recording was ended here and whether a photo is still being saved. When
     * driving, the recording is not ended; the in-progress dialog is dismissed, and because
     * stopRequested is now set, a following onPause releases the recorder and camera.
     */
    private void onMenuPressed() {
        stopRequested = true;
        if (recording && parked) {
            boolean recordingEnded = endVideoRecording(false);
            if (getActivity() != null) {
                ((OnBoardActivity) getActivity()).transitionViewFromCameraToHome(recordingEnded, capturingPhoto);
            }
        } else {
            if (getActivity() != null) {
                ((OnBoardActivity) getActivity()).transitionViewFromCameraToHome(false, capturingPhoto);
            }
        }
        if (!parked && recordingDialog != null) {
            recordingDialog.dismissAllowingStateLoss();
            recordingDialog = null;
        }
    }

    /**
     * Disables the photo controls and shows the spinner until the save finishes. A photo-mode
     * shutter press passes true, so the record button stays disabled for the whole capture.
     */
    private void takePicture(final boolean videoDisabled) {
        if (camera == null) {
            return;
        }

        loadingProgress.setVisibility(View.VISIBLE);
        captureImageButton.setEnabled(false);
        drivingTakePictureLayout.setEnabled(false);
        recordVideoButton.setEnabled(!videoDisabled);

        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {

                // Non-null JPEG data is saved on a background executor, and success is reported
                // only if the fragment is still resumed and its activity is alive. The spinner is
                // hidden in both cases.
                public void onPictureTaken(final byte[] data, Camera camera) {
                    if (data != null) {
                        capturingPhoto = true;
                        AppLogger.logDebug(TAG, "Photo captured by the camera.");
                        new SaveCapturedImageTask(data, cameraOrientation == 180, new ToggleListener() {
                            @Override
                            public void onToggled(boolean isGoBackHome) {
                                if (resumed && getActivity() != null && !getActivity().isFinishing()) {
                                    capturingPhoto = false;
                                    captureImageButton.setEnabled(true);
                                    drivingTakePictureLayout.setEnabled(true);
                                    recordVideoButton.setEnabled(true);
                                    CameraActionDialog.createForMedia(1).show(getFragmentManager(), "savingPictureSuccessful");
                                    canSignalHandler.paused = true;
                                    AppLogger.logDebug(TAG, "showing dialog to display photo capturing successful.");
                                }
                                loadingProgress.setVisibility(View.GONE);
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    // The camera stops its preview after a picture, so the preview is restarted on
                    // the fragment's current camera; that camera may have been released while the
                    // picture was taken.
                    if (CaptureMomentsFragment.this.camera != null) {
                        CaptureMomentsFragment.this.camera.startPreview();
                    }
                }
            });
        } catch (RuntimeException e) {
            AppLogger.logError(TAG, "on takePicture's RuntimeException");
            MessageUtility.printStackTrace(e);
        }
    }

    /**
     * Runs on the recording task's background thread and returns whether the recorder is ready to
     * start. The calls follow the order MediaRecorder requires: unlock the camera and attach it,
     * set the sources, then the profile, then the output file, and prepare last. A camera error
     * during recording aborts it through the error callback.
     */
    private boolean prepareMediaRecorder() {
        if (camera == null) {
            AppLogger.logDebug(TAG, "Camera is null; Will stop preparing video recorder.");
            return false;
        }

        try {
            mediaRecorder = new MediaRecorder();
            camera.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int i, Camera camera) {
                    abortRecording();
                    AppLogger.logDebug(TAG, String.format("error in Recording: on camera's onError callback: %s", i));
                }
            });
            // The camera must be unlocked before MediaRecorder can use it; releaseMediaRecorder
            // locks it again.
            camera.unlock();
            mediaRecorder.setCamera(camera);
        } catch (RuntimeException e) {
            AppLogger.logDebug(TAG, "RuntimeException encountered while unlocking camera.");
            MessageUtility.printStackTrace(e);
            return false;
        }

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        int rotation = getActivity() != null ? getActivity().getWindowManager().getDefaultDisplay().getRotation() : 0;
        // The rotation hint is stored in the file so players rotate the video to match how the
        // device was held, taking the camera facing into account.
        mediaRecorder.setOrientationHint(CameraUtils.getDisplayRotation(rotation, frontCamera));
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // The 60000 ms cap matches the 60-second countdown; reaching it triggers
        // RecordingInfoListener, which ends the recording.
        mediaRecorder.setMaxDuration(60000);
        mediaRecorder.setProfile(camcorderProfile);

        mediaRecorder.setOnInfoListener(new RecordingInfoListener());
        outputFile = CameraUtils.createMediaFile(2);
        AppLogger.logDebug(TAG, String.format("Output filename of to be recorded video: %s",
                (outputFile != null ? outputFile.getAbsolutePath() : "?")));

        // A null output file returns false without releasing the recorder; the calling task
        // releases it.
        if (outputFile == null) {
            return false;
        } else {
            mediaRecorder.setOutputFile(outputFile.getPath());
        }

        try {
            mediaRecorder.prepare();
            AppLogger.logDebug(TAG, "Successfully prepared media recorder.");
            return true;
        } catch (IllegalStateException e) {
            AppLogger.logDebug(TAG, "IllegalStateException encountered while preparing media recorder.");
            MessageUtility.printStackTrace(e);
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            AppLogger.logDebug(TAG, "IOException encountered while preparing media recorder.");
            MessageUtility.printStackTrace(e);
            releaseMediaRecorder();
            return false;
        }
    }

    /**
     * Switches mode only when the requested level differs from the current mode. For example, 1002
     * while in photo mode turns video mode on, while 1002 in video mode changes nothing. The new
     * mode is saved so it survives the next parked transition.
     */
    @Override
    public void onLevelChanged(int level) {
        // 1003 selects photo mode, 1002 selects video mode
        boolean changeCamera = (level == 1003 && videoMode) || (level == 1002 && !videoMode);
        if (changeCamera) {
            videoMode = !videoMode;
            AppLogger.logDebug(TAG, String.format("Camera mode switched! isVideoMode? %s", videoMode));
            updateCameraModeButtons();

            preferences.edit().putBoolean("isVideoModePreference", videoMode).apply();
        }
    }

    /**
     * Returns true on every call and changes no state.
     */
    @Override
    public boolean handleBackPress() {
        return true;
    }

    /**
     * Stops a recording that failed (camera error or surface loss). It ends the recording without
     * the dialog and releases the camera without restarting the preview. The completion dialog is
     * deferred through pendingCompletionDialog until the next preview is ready. Nothing is done if
     * the activity is gone or finishing.
     */
    private void abortRecording() {
        if (getActivity() == null || getActivity().isFinishing()) return;

        if (recordingDialog != null) {
            recordingDialog.dismissAllowingStateLoss();
            recordingDialog = null;
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        parkingCountdownLayout.setVisibility(View.GONE);
        endVideoRecording(false);
        stopPreview(false);
        pendingCompletionDialog = true;
    }

    /**
     * Releases the camera so another task can open it. With doFinal true, a new preview task is
     * started at once. The record button stays disabled until onRecorderReady re-enables it.
     */
    private void stopPreview(boolean doFinal) {
        recordVideoButton.setEnabled(false);
        disableOrientationListener();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            AppLogger.logDebug(TAG, "Camera preview stopped and released");
        }
        if (doFinal) {
            startCameraPreview();
        }
    }

    /**
     * Throttles to one action per second, and rejected taps do not move the window. For example,
     * taps at 5000, 5600 and 6000 ms: 5000 runs, 5600 is dropped (600 < 1000), and 6000 runs
     * because a gap of exactly 1000 ms is allowed.
     */
    private void dispatchAction(MenuSection action) {
        if (SystemClock.elapsedRealtime() - lastActionMillis < 1000) return;
        lastActionMillis = SystemClock.elapsedRealtime();
        handleAction(action);
    }

    private void handleAction(MenuSection action) {
        switch (action) {
            case MENU:
                onMenuPressed();
                break;
            case LEFT_MENU_FIRST:
                switchCamera();
                break;
            case LEFT_MENU_SECOND:
                showCameraOptionDialog();
                break;
            case CAPTURE_IMAGE:
                captureImageWhileParked();
                break;
            case CAPTURE_VIDEO:
                toggleVideoRecording();
                break;
            case GALLERY:
                openGallery();
                break;

            case DRIVING_CAPTURE_VIDEO:
                startVideoWhileDriving();
                break;
            case DRIVING_CAPTURE_IMAGE:
                captureImageWhileDriving();
                break;
        }
    }

    /**
     * Moves a driving recording back to the parked view. It takes the remaining seconds from the
     * recording dialog (so the dialog must exist), restarts the per-second countdown after a
     * one-second delay, and dismisses the dialog.
     */
    public void resumeParkingCountdown() {
        AppLogger.logDebug(TAG, "switching view to parking mode; Continuing recording in parking view.");
        remainingSeconds = recordingDialog.getRemainingSeconds();
        countdownTimer = new Timer();
        parkingCountdownLayout.setVisibility(View.VISIBLE);
        parkingCountdownLabel.setText(CameraUtils.formatDuration(remainingSeconds));
        countdownTimer.scheduleAtFixedRate(createCountdownTask(), 1000, 1000);
        recordingDialog.dismissAllowingStateLoss();
    }

    @Override
    public void onRecorderReady(Camera camera, CamcorderProfile profile) {
        AppLogger.logDebug(TAG, "start of cameraPreviewStarted() preview request is successful");
        previewFailures = 0;
        if (stopRequested || getActivity() == null || getActivity().isFinishing())
            return;

        // The camera and profile are kept for taking pictures and for configuring MediaRecorder
        // later.
        this.camera = camera;
        this.camcorderProfile = profile;

        ((OnBoardActivity) getActivity()).setFirstButtonIcon(R.drawable.switch_camera);
        ((OnBoardActivity) getActivity()).setFirstButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchAction(MenuSection.LEFT_MENU_FIRST);
            }
        });
        ((OnBoardActivity) getActivity()).setSecondButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchAction(MenuSection.LEFT_MENU_SECOND);
            }
        });

        updateViewsForSpeed(false);
        updateCameraModeButtons();

        captureImageButton.setEnabled(true);
        recordVideoButton.setVisibility(View.VISIBLE);
        recordVideoButton.setEnabled(true);
        recordVideoButton.setOnClickListener(this);
        recordVideoButton.setOnTouchListener(this);
        // The gallery stays hidden during a recording that survived a preview restart.
        galleryButton.setVisibility(recording ? View.INVISIBLE : View.VISIBLE);
        galleryButton.setEnabled(true);
        galleryButton.setOnClickListener(this);
        galleryButton.setOnTouchListener(this);

        cameraReady = true;
        loadingProgress.setVisibility(View.GONE);
        ((OnBoardActivity) getActivity()).getMenuButton().setEnabled(true);

        startOrientationListener();

        // The blank cover set by the facing change in onVehicleSpeedChanged is removed 500 ms
        // after the new preview is ready.
        if (blankPreview.getVisibility() == View.VISIBLE) {
            blankPreview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    blankPreview.setVisibility(View.GONE);
                }
            }, 500);
        }
        // Shows the completion dialog that abortRecording deferred, once per abort.
        if (pendingCompletionDialog) {
            pendingCompletionDialog = false;
            showRecordingCompleted();
        }
    }

    /**
     * Opens the recording dialog with the current remaining seconds. If the user stops from the
     * dialog, the recording ends, the preview restarts and the completion dialog follows.
     */
    private void showRecordingInProgress() {
        AppLogger.logDebug(TAG, "calling dialog to show video recording in progress.");
        recordingDialog = CameraActionDialog.createWithDuration(3, remainingSeconds);
        recordingDialog.setCallback(new StartStopListener() {
            @Override
            public void onStart() {
                recordingDialog = null;
            }

            @Override
            public void onStop() {
                AppLogger.logDebug(TAG, "user invoked: onVideoRecordingStopped()");
                recordingDialog = null;
                endVideoRecording(false);
                stopPreview(true);
                showRecordingCompleted();
            }
        });
        recordingDialog.show(getFragmentManager(), "recordingVideoStarted");
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the activity has saved its
     * state, as can happen when the surface is destroyed during a pause. Starting the dialog lets
     * the activity resume a pending disconnect.
     */
    private void showRecordingCompleted() {
        AppLogger.logDebug(TAG, "calling dialog to show video recording completion.");
        CameraActionDialog dialog = CameraActionDialog.createForMedia(2);
        canSignalHandler.paused = true;
        dialog.setCallback(new StartStopListener() {
            @Override
            public void onStart() {
                if (getActivity() != null) {
                    ((OnBoardActivity) getActivity()).resumePendingDisconnect();
                }
            }

            @Override
            public void onStop() {
                //do nothing
            }
        });
        getFragmentManager().beginTransaction().add(dialog, "recordingVideoCompleted").commitAllowingStateLoss();
    }

    @Override
    public void onRecordingStopped() {
        AppLogger.logDebug(TAG, "start of cameraPreviewFailed(); preview request is failed");
        // the preview is retried up to three times
        boolean retry = (previewFailures < 3);
        previewTask.cancel(true);
        previewTask = null;
        stopPreview(retry);

        if (retry) {
            previewFailures++;
        } else if (getActivity() != null && !getActivity().isFinishing()) {
            Toast.makeText(getContext(), getString(R.string.ecodrive_SDP_ERR_0000), Toast.LENGTH_LONG).show();
            ((OnBoardActivity) getActivity()).getMenuButton().performClick();
        }
    }

    /**
     * Resets the recording UI first, even if there is nothing to stop. It returns true only when
     * the recorder stopped cleanly. In that case the camera is locked again and, if doFinalChecks
     * is set, the completion dialog is shown.
     */
    private boolean endVideoRecording(boolean doFinalChecks) {
        AppLogger.logDebug(TAG, "on endVideoRecording()");
        // Clears the flag; the catch below also forces it to false when stopping the recorder
        // fails.
        recording = false;
        if (getActivity() != null) {
            ((OnBoardActivity) getActivity()).setVideoRecording(false);
        }

        recordVideoButton.setImageResource(R.drawable.start_video);
        updateViewsForSpeed(false);
        galleryButton.setVisibility(View.VISIBLE);

        // While parked, facing and mode return to the stored preferences, undoing the rear-camera
        // and video-mode overrides forced while driving.
        if (parked) {
            frontCamera = preferences.getBoolean("isFrontCamera", false);
            videoMode = preferences.getBoolean("isVideoModePreference", false);
        }

        if (camera == null) {
            AppLogger.logDebug(TAG, "Camera is null; Video recorder preparation must have failed; No recording to end.");
            return false;
        }

        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded. In
            // that case the partial file is deleted and the recorder is released.
            mediaRecorder.stop();
            AppLogger.logDebug(TAG, "mediaRecorder stopped.");
            // The media scan broadcast makes the new video file visible to gallery apps.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(outputFile);
            mediaScanIntent.setData(contentUri);
            UConnectApp.getAppContext().sendBroadcast(mediaScanIntent);
        } catch (RuntimeException e) {
            recording = false;
            AppLogger.logDebug(TAG, "failed to stop media recorder.");
            MessageUtility.printStackTrace(e);
            if (outputFile != null && outputFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                outputFile.delete();
                AppLogger.logDebug(TAG, "failed to stop media recorder; output file deleted.");
            } else {
                AppLogger.logDebug(TAG, "failed to stop media recorder; output file is null or doesn't exists, no need to delete.");
            }
            releaseMediaRecorder();
            return false;
        }

        releaseMediaRecorder();
        camera.lock();

        if (doFinalChecks) {
            showRecordingCompleted();
        }
        return true;
    }

    /**
     * Resets, then releases the recorder, and locks the camera again so the app regains it. It
     * expects the camera to still be held whenever a recorder exists. A second call does nothing.
     */
    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
            AppLogger.logDebug(TAG, "Media recorder reset, released and set to null.");
        }
    }

    /**
     * Runs on the Timer's thread and posts label updates to the UI thread. Trace from 60: after 1
     * s it shows 59, and after 60 s it shows 0. At 61 s the value becomes -1, the timer is
     * cancelled and the label is left at 0. If the fragment is detached, the timer cancels itself.
     */
    private TimerTask createCountdownTask() {
        return new TimerTask() {
            @Override
            public void run() {
                remainingSeconds--;
                if (remainingSeconds < 0) {
                    countdownTimer.cancel();
                    return;
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppLogger.logDebug(TAG, String.format("Remaining recording time: %s second/s", remainingSeconds));
                            parkingCountdownLabel.setText(CameraUtils.formatDuration(remainingSeconds));
                        }
                    });
                } else {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                }
            }
        };
    }

    /**
     * Handles only the max-duration notice produced by the 60000 ms cap. It ends the recording
     * with the completion dialog and restarts the preview for the next capture.
     */
    private class RecordingInfoListener implements MediaRecorder.OnInfoListener {
        @Override
        public void onInfo(MediaRecorder recorder, int what, int extra) {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                MessageUtility.inlineDebug(RecordingInfoListener.class.getSimpleName(), "Recording completed");
                parkingCountdownLayout.setVisibility(View.GONE);
                endVideoRecording(true);
                stopPreview(true);
            }
        }
    }

    /**
     * The constructor runs on the calling UI thread, so both record controls are disabled before
     * any background work starts. They are re-enabled in onPostExecute whether or not the start
     * succeeded.
     */
    private class StartVideoRecordingTask extends AsyncTask<Void, Void, Boolean> {

        StartVideoRecordingTask() {
            recordVideoButton.setEnabled(false);
            drivingRecordVideoLayout.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Void... v) {
            try {
                if (!prepareMediaRecorder()) {
                    // This also cleans up a recorder left behind when prepareMediaRecorder
                    // returned false for a missing output file. After a failed prepare it does
                    // nothing, because the recorder is already null.
                    releaseMediaRecorder();
                    return false;
                } else {
                    mediaRecorder.start();
                }
            } catch (IllegalStateException e) {
                AppLogger.logError(TAG, "on StartVideoRecordingTask's IllegalStateException");
                MessageUtility.printStackTrace(e);
                return false;
            } catch (RuntimeException e) {
                AppLogger.logError(TAG, "on StartVideoRecordingTask's RuntimeException");
                MessageUtility.printStackTrace(e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                AppLogger.logDebug(TAG, "video recording started.");
                recording = true;
                recordVideoButton.setImageResource(R.drawable.stop_video);
                ((OnBoardActivity) getActivity()).setFirstMenuVisible(stopRequested);
                ((OnBoardActivity) getActivity()).setSecondMenuVisible(false);

                // Only a parked recording uses the on-screen countdown; a driving recording's time
                // is kept by the dialog opened before the task started.
                if (parked) {
                    countdownTimer = new Timer();
                    parkingCountdownLayout.setVisibility(View.VISIBLE);
                    remainingSeconds = 60;
                    parkingCountdownLabel.setText("00:59");
                    countdownTimer.scheduleAtFixedRate(createCountdownTask(), 1000, 1000);
                }
            } else {
                AppLogger.logDebug(TAG, "Failed to start video recording.");
            }

            recordVideoButton.setEnabled(true);
            drivingRecordVideoLayout.setEnabled(true);
        }
    }

    /**
     * Acts only when the parked state actually changes.
     */
    private void onVehicleSpeedChanged(boolean parking, boolean immediate) {
        if (this.parked != parking) {
            this.parked = parking;
            if (recording) {
                AppLogger.logDebug(TAG, String.format("Vehicle speed changed to %s mode while recording.", (this.parked ? "parking" : "driving")));
                // Leaving parked while recording with the front camera ends the recording and
                // reopens the rear camera. With the rear camera, the countdown is swapped for the
                // dialog. Returning to parked moves the time back to the label.
                if (!this.parked && frontCamera) {
                    AppLogger.logDebug(TAG, "user is using the front camera; will stop video recording and switch to rear camera");
                    countdownTimer.cancel();
                    parkingCountdownLayout.setVisibility(View.GONE);
                    endVideoRecording(true);
                    frontCamera = false;
                    stopPreview(true);
                } else if (!this.parked) {
                    AppLogger.logDebug(TAG, "switching view to driving mode; Showing recording-in-progress dialog");
                    countdownTimer.cancel();
                    parkingCountdownLayout.setVisibility(View.GONE);
                    showRecordingInProgress();
                } else if (recordingDialog != null) {
                    resumeParkingCountdown();
                }
            } else if (!this.parked && frontCamera) {
                AppLogger.logDebug(TAG, "Vehicle speed changed to driving mode but not recording; Switch to rear camera.");
                frontCamera = false;
                stopPreview(true);
            } else if (parked) {
                boolean frontCameraPref = preferences.getBoolean("isFrontCamera", false);
                if (frontCameraPref != frontCamera) {
                    frontCamera = frontCameraPref;
                    blankPreview.setVisibility(View.VISIBLE);
                    stopPreview(true);
                }
            }
            // Driving always forces video mode, and its button refresh is posted 250 ms later.
            // Parking restores the stored mode unless a recording keeps video mode on.
            if (!this.parked) {
                videoMode = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateCameraModeButtons();
                    }
                }, 250);
            } else {
                videoMode = recording || preferences.getBoolean("isVideoModePreference", false);
                updateCameraModeButtons();
            }
            // With immediate true the overlay changes without animation.
            updateViewsForSpeed(!immediate);
        }
    }

}
