/*
 * Static helpers built on the legacy android.hardware.Camera API. They open the first front or
 * back camera, build timestamped photo and video file paths in a folder on external storage,
 * format seconds as mm:ss for the recording countdown, choose the largest preview size and compute
 * the display orientation for a camera. None of them keep state between calls.
 */
package com.torlelor.uconnectmobile.camera.util;

import android.hardware.Camera;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Surface;

import com.torlelor.uconnectmobile.support.AppLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraUtils {

    public static Camera openFrontCamera() {
        return openCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Type 1 gives IMG_ plus a yyyyMMdd_HHmmss stamp plus .jpg, and type 2 gives VID_ plus the
     * stamp plus .mp4, both inside the media directory. Any other type, or a missing directory,
     * returns null. The path is only built; no file is created on disk.
     */
    public static File createMediaFile(int type) {
        File destDir = CameraUtils.getMediaDirectory();
        File mediaFile = null;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        if (destDir == null) {
            return null;
        }
        if (type == 1) {
            mediaFile = new File(String.valueOf(TextUtils.concat(destDir
                    .getPath(), File.separator, "IMG_", timeStamp, ".jpg")));
        } else if (type == 2) {
            mediaFile = new File(String.valueOf(TextUtils.concat(destDir
                    .getPath(), File.separator, "VID_", timeStamp, ".mp4")));
        }
        return mediaFile;
    }

    public static Camera openBackCamera() {
        return openCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Scans camera indices in order and opens the first whose facing matches; returns null when no
     * camera faces that way.
     */
    private static Camera openCameraFacing(int cameraFacingId) {
        int numCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == cameraFacingId) {
                return Camera.open(i);
            }
        }
        return null;
    }

    /**
     * Minutes are not capped: 125 gives 02:05, 60 gives 01:00, and 6000 gives 100:00.
     */
    public static String formatDuration(int remainingSeconds) {
        Locale locale = Locale.getDefault();

        int seconds = remainingSeconds % 60;
        int minutes = remainingSeconds / 60;

        return String.format(locale, "%02d:%02d", minutes, seconds);
    }

    /**
     * Returns null when external storage is not mounted or the folder cannot be created; an
     * existing folder is reused as it is.
     */
    public static File getMediaDirectory() {

        if (!Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            return null;
        }

        File destDir = new File(Environment.getExternalStorageDirectory() + "/Panda Uconnect");
        if (!destDir.exists()) {
            if (!destDir.mkdirs()) {
                AppLogger.logDebug(CameraUtils.class.getSimpleName(),
                        "failed to create directory");
                return null;
            }
        }
        return destDir;
    }

    /**
     * Keeps the first size and replaces it only with one at least as tall and as wide, so a later
     * equal size wins and a size larger in just one dimension is skipped. From 640x480, 1280x720,
     * 1920x1080 it returns 1920x1080, but 1280x720 followed by 1080x1080 keeps 1280x720. An empty
     * list gives null.
     */
    public static Camera.Size pickLargestSize(List<Camera.Size> sizes) {
        Camera.Size selected = null;
        for (int i = 0; i < sizes.size(); i++) {
            if (selected == null) {
                selected = sizes.get(i);
            } else if ((sizes.get(i).height >= selected.height) &&
                    (sizes.get(i).width >= selected.width)) {
                selected = sizes.get(i);
            }
        }
        return selected;
    }

    public static int getDisplayRotation(int rotation, boolean isFacingFront) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int facing = isFacingFront ? Camera.CameraInfo.CAMERA_FACING_FRONT :
                Camera.CameraInfo.CAMERA_FACING_BACK;
        // If no camera matches, info keeps the values of the last camera read.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                break;
            }
        }
        // Converts the Surface.ROTATION_* constants to degrees; any other value counts as 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }

        // The front formula compensates for the mirrored preview: orientation 270 with rotation 90
        // gives 0, and with rotation 0 gives 90. The back formula subtracts the rotation:
        // orientation 90 with rotation 270 gives 180.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - ((info.orientation + rotation) % 360)) % 360;
        } else {
            return (info.orientation - rotation + 360) % 360;
        }
    }

}
