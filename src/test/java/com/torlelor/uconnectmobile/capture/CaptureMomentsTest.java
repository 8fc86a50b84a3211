/*
 * Takes the capture-moments screen through photo mode, the gallery, video mode, the front camera
 * and the driving mode, checking files, scanner broadcasts and dialogs along the way. The test
 * registers a rear and a front camera, a high-quality recording profile for camera 0 and mounted
 * shared storage before the on-board app reaches its home screen. The helpers read one screen's
 * views and dialogs by fragment tag, list the files in the app's picture folder and collect the
 * file names sent to the media scanner. Each step depends on the state left by the step before, so
 * the order of the checks matters.
 */
package com.torlelor.uconnectmobile.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.camera.dialog.CameraOptionDialog;
import com.torlelor.uconnectmobile.camera.dialog.CaptureMomentsFragment;
import com.torlelor.uconnectmobile.car.ShadowCarLink;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.transfer.OnBoardApp;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Capture moments from the home screen, with Robolectric's cameras (rear 0, front 1): the preview,
 * a photo into the app's picture folder, the gallery, video mode with its 60 s countdown and the
 * recorded video handed to the media scanner, the front/back switch, and the quick capture while
 * driving.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCarLink.class, qualifiers = "land")
public class CaptureMomentsTest {
    /**
     * Created in the test; every helper reads it, so none can run before it is set.
     */
    private OnBoardApp app;

    private View view(int id) {
        return app.view(CaptureMomentsFragment.class, id);
    }

    /** A tap on the camera screen; it takes one action a second. */
    private void tap(View v) throws Exception {
        app.click(v);
        // Runs the app after the click so the screen can act on it before the next check.
        app.run(10);
    }

    private android.support.v4.app.Fragment dialog(String tag) {
        // The camera screen's dialogs are fragments found by tag in its fragment manager; the
        // result is null while a dialog is not shown.
        return app.fragment(CaptureMomentsFragment.class).getFragmentManager().findFragmentByTag(tag);
    }

    private List<String> pictures() {
        // list returns null when the folder does not exist yet, which becomes an empty list, so a
        // count of zero means nothing has been saved.
        String[] names = new File(Environment.getExternalStorageDirectory(), "Panda Uconnect").list();
        return names == null ? new ArrayList<>() : Arrays.asList(names);
    }

    private List<String> scanned() {
        List<String> out = new ArrayList<>();
        for (Intent i : shadowOf(app.app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) {
                // The scanned file's name is the last segment of the broadcast's URI, so these are
                // names and not paths.
                out.add(i.getData().getLastPathSegment());
            }
        }
        return out;
    }

    @Test
    public void photosVideosAndTheQuickCaptureWhileDriving() throws Exception {
        // Camera ids are registered equal to the facing constants, back 0 and front 1, which the
        // opened-camera checks below rely on.
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // A recording profile for camera 0 at high quality, 1280 by 720 at 30 frames a second,
        // which video mode needs in order to record.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(60, CamcorderProfile.QUALITY_HIGH, 2, 2, 8000000, 30, 1280, 720, 3, 96000, 48000, 2));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = new OnBoardApp().home();

        // the home screen's first button opens the camera: the rear camera's preview, photo mode
        app.expect("camera screen", () -> {
            // The click is repeated on each poll until the camera screen exists, since the home
            // screen may not act on the first tap.
            if (app.fragment(CaptureMomentsFragment.class) != null) {
                return true;
            }
            app.screen.findViewById(R.id.menu_first_button).performClick();
            return false;
        });
        app.expect("preview", () -> view(R.id.record_video_button).isShown() && view(R.id.show_gallery_button).isShown());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // In photo mode the capture button is hidden, and the record button takes the photo, as
        // the next step shows.
        assertEquals(View.INVISIBLE, view(R.id.capture_image_button).getVisibility());

        // a photo
        tap(view(R.id.record_video_button));
        app.expect("photo saved", () -> pictures().size() == 1 && scanned().size() == 1 && dialog("savingPictureSuccessful") != null);
        // A photo's name is IMG_, eight digits, an underscore, six digits and .jpg; the message
        // shows the actual name on failure.
        assertTrue(pictures().get(0), pictures().get(0).matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        // The saved file must be non-empty, not just listed.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Panda Uconnect/" + pictures().get(0)).length() > 0);
        app.run(40);

        // the gallery
        app.outside.clear();
        tap(view(R.id.show_gallery_button));
        assertEquals("image/*", app.outside.get(0).getType());

        // video mode, a video with its countdown, stopped by the user
        tap(app.screen.findViewById(R.id.menu_second_button));
        CameraOptionDialog options = (CameraOptionDialog) dialog("switchCameraOption");
        tap(options.getView().findViewById(R.id.record_a_video));
        app.expect("video mode", () -> view(R.id.capture_image_button).isShown());
        tap(view(R.id.record_video_button));
        app.expect("recording", () -> view(R.id.recording_countdown_parking).isShown());
        TextView left = (TextView) view(R.id.recording_countdown_label_parking);
        // The countdown starts at 00:59 for the 60 s limit, and the regex below accepts 00:50 to
        // 00:58, which proves it has moved.
        assertEquals("00:59", left.getText().toString());
        // the countdown runs on a timer thread, in real time
        app.expect("counting down", () -> left.getText().toString().matches("00:5[0-8]"));
        tap(view(R.id.record_video_button));
        // The scanner has now seen two files, the photo and this video.
        app.expect("video saved", () -> scanned().size() == 2 && !view(R.id.recording_countdown_parking).isShown() && dialog("recordingVideoCompleted") != null);
        assertTrue(scanned().get(1), scanned().get(1).matches("VID_\\d{8}_\\d{6}\\.mp4"));
        app.run(40);

        // the front camera
        tap(app.screen.findViewById(R.id.menu_first_button));
        // Front camera id 1; the check also waits until the record button is enabled again after
        // the switch.
        app.expect("front camera", () -> ShadowCamera.getLastOpenedCameraId() == 1 && view(R.id.record_video_button).isEnabled());

        // Back stays on the camera screen
        app.screen.onBackPressed();
        app.run(3);
        assertTrue(app.fragment(CaptureMomentsFragment.class).isResumed());

        // driving: the rear camera and the quick capture; a photo
        Method speed = DraleLixControl.class.getDeclaredMethod("notifyListeners", int.class, int.class, float.class);
        speed.setAccessible(true);
        speed.invoke(DraleLixControl.getInstance(), 1537, 0, 50f);
        // Driving mode reopens the rear camera, id 0, and shows the quick capture view once its
        // button has a click listener.
        app.expect("driving", () -> view(R.id.driving_mode_capture_view).isShown() && ShadowCamera.getLastOpenedCameraId() == 0
                && view(R.id.driving_mode_take_picture).hasOnClickListeners());
        app.run(10);
        tap(view(R.id.driving_mode_take_picture));
        // A second file in the picture folder is the photo taken while driving.
        app.expect("photo while driving", () -> pictures().size() == 2);

        // a video while driving: its dialog counts down, and its button stops it
        app.run(40);
        tap(view(R.id.driving_mode_record_video));
        app.expect("recording while driving", () -> view(R.id.driving_mode_record_video).isEnabled()
                && ((TextView) dialog("recordingVideoStarted").getView().findViewById(R.id.recording_countdown_label)).getText().toString().matches("00:5[0-8]"));
        // The dialog's close button stops the recording.
        app.click(dialog("recordingVideoStarted").getView().findViewById(R.id.close_camera_action_dialog));
        // Four scanned files: the first photo, the first video, the photo taken while driving and
        // this video.
        app.expect("video saved while driving", () -> scanned().size() == 4 && dialog("recordingVideoCompleted") != null);
    }
}
