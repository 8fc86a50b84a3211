/*
 * Callback pair: one gets the camera and recording profile once ready, the other signals that
 * recording stopped.
 */
package com.torlelor.uconnectmobile.capture.listeners;

import android.hardware.Camera;
import android.media.CamcorderProfile;

public interface RecordingCallback {
    void onRecorderReady(Camera camera, CamcorderProfile camcorderProfile);

    void onRecordingStopped();
}
