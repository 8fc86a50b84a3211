/*
 * Presents a full-screen choice between taking a picture and recording a video, with a cancel
 * button and the back key disabled. onClick stores the choice as a code, 1003 for picture and 1002
 * for video, then dismisses. onDismiss then hands the stored code to the LevelListener, so cancel
 * reports the initial -1.
 */
package com.torlelor.uconnectmobile.camera.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.capture.listeners.LevelListener;
import com.torlelor.uconnectmobile.toolbox.DialogTimeoutManager;

public class CameraOptionDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Starts at -1 and stays there unless a picture or video row is clicked. It must be set before
     * dismissing because onDismiss reads it.
     */
    private int selectedOption = -1;
    private LevelListener callback;

    public static CameraOptionDialog newInstance() {
        return new CameraOptionDialog();
    }

    public void setCallback(LevelListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Restarted before the switch, so even cancel counts as user activity.
        DialogTimeoutManager.getInstance().restartTimer();
        switch (v.getId()) {
            case R.id.cancel_switch_camera_option:
                dismissAllowingStateLoss();
                break;
            case R.id.take_a_picture:
                selectedOption = 1003;
                dismissAllowingStateLoss();
                break;
            case R.id.record_a_video:
                selectedOption = 1002;
                dismissAllowingStateLoss();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back is swallowed, so the user closes the dialog only through the three clickable views.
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
        return inflater.inflate(R.layout.camera_option_dialog_layout, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Runs for every dismissal, including cancel, so the listener receives -1 when nothing was
        // chosen. The callback runs before super.onDismiss.
        if (callback != null) {
            callback.onLevelChanged(selectedOption);
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView cameraToVideoIcon = (ImageView) view.findViewById(R.id.switch_camera_to_take_video);
        LinearLayout takeAPictureLayout = (LinearLayout) view.findViewById(R.id.take_a_picture);
        ImageView cameraToImageIcon = (ImageView) view.findViewById(R.id.switch_camera_to_take_photo);
        LinearLayout recordVideoLayout = (LinearLayout) view.findViewById(R.id.record_a_video);
        Button cancelButton = (Button) view.findViewById(R.id.cancel_switch_camera_option);

        // The fragment itself listens to all three views, and onClick tells them apart by view id.
        takeAPictureLayout.setOnClickListener(this);
        recordVideoLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
}
