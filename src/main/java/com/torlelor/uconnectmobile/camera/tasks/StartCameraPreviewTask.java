package com.torlelor.uconnectmobile.camera.tasks;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.AsyncTask;
import android.view.TextureView;

import com.torlelor.uconnectmobile.capture.listeners.RecordingCallback;
import com.torlelor.uconnectmobile.camera.util.CameraUtils;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.selledor.ecodrive.utils.MessageUtility;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Task that prepares settings for the Camera and starts the camera preview.
 *
 */

public class StartCameraPreviewTask extends AsyncTask<Void, Void, Boolean>
{
	private static final String TAG = StartCameraPreviewTask.class.getSimpleName();

	private RecordingCallback listener;
	private Camera camera;

	private boolean frontCamera;
	private int orientation;
	private CamcorderProfile profile;
	/**
	 * A weak reference keeps the background task from holding the view and its activity alive.
	 */
	private WeakReference<TextureView> previewRef;


	/**
	 *
	 * This constructor initialises TextureView (for camera preview), a flag indicating which camera
	 * to use, the recording callback listener, and orientation of data displayed.
	 *
	 * @param frontCamera a flag indicating front camera if set and back camera otherwise.
	 * @param deviceOrientation a value indicating orientation of the camera.
	 * @param listener a callback once camera is ready.
	 * @param previewRef a TextureView for camera preview.
	 */
	public StartCameraPreviewTask (boolean frontCamera, int deviceOrientation, RecordingCallback listener, TextureView previewRef)
	{
		this.frontCamera = frontCamera;
		this.orientation = deviceOrientation;
		this.listener = listener;
		this.previewRef = new WeakReference<>(previewRef);
	}



	@Override
	protected Boolean doInBackground(Void... voids)
	{
		AppLogger.logDebug(TAG, "StartCameraPreviewTask's start of doInBackground");

		try {
			// Any runtime failure while opening or configuring the camera falls into the outer
			// catch, and the task reports false.
			camera = (frontCamera)
					? CameraUtils.openFrontCamera()
					: CameraUtils.openBackCamera();

			AppLogger.logDebug(TAG, String.format("Initializing %s camera...Orientation: %s", frontCamera ? "front" : "back",
					CameraUtils.getDisplayRotation(orientation, frontCamera)));
			camera.setDisplayOrientation(CameraUtils.getDisplayRotation(orientation, frontCamera));

			//getting a list of supported sizes of preview and video
			Camera.Parameters params = camera.getParameters();
			List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
			List<Camera.Size> videoSizes = params.getSupportedVideoSizes();

			if(previewRef == null){
				AppLogger.logDebug(TAG, "Passed TextureView is null; Unable to start camera preview.");
				return false;
			}

			TextureView textureView = previewRef.get();

			// The view may already have been collected, and onPostExecute then calls
			// onRecordingStopped.
			if(textureView == null){
				AppLogger.logDebug(TAG, "Failed to get() TextureView for camera preview.");
				return false;
			}

			// The largest preview size that is also a supported video size becomes the recording
			// frame size, so preview and video share dimensions. For example, a 1920x1080 preview
			// gives a 1920x1080 profile.
			List<Camera.Size> candidateSizes = previewSizes;
			if (videoSizes != null) {
				candidateSizes = new ArrayList<>(previewSizes);
				candidateSizes.retainAll(videoSizes);
				if (candidateSizes.isEmpty()) {
					candidateSizes = previewSizes;
				}
			}
			Camera.Size largestPreviewSize = CameraUtils.pickLargestSize(candidateSizes);

			// retrieving an instance of the CamcorderProfile class.
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);

			// the profile's frame size follows the chosen preview size
			profile.videoFrameWidth = largestPreviewSize.width;
			profile.videoFrameHeight = largestPreviewSize.height;

			params.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);

			// Continuous-picture focus is set only when the camera lists it, since an unsupported
			// mode would make setParameters throw.
			if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}

			// Parameters are applied before startPreview, because the preview size cannot change
			// while a preview runs.
			camera.setParameters(params);

			try
			{
				camera.setPreviewTexture(textureView.getSurfaceTexture());
				camera.startPreview();
				AppLogger.logDebug(TAG, "Camera startPreview() requested.");

			}
			catch (IOException e)
			{
				AppLogger.logDebug(TAG, "IOException encountered; Camera preview failed.");
				MessageUtility.printStackTrace(e);
				return false;
			}
		}
		catch (Exception e)
		{
			AppLogger.logDebug(TAG, "Exception encountered; Camera preview failed.");
			MessageUtility.printStackTrace(e);
			return false;
		}

		return true;
	}


	@Override
	protected void onPostExecute(Boolean isCameraPreviewStarted){
		super.onPostExecute(isCameraPreviewStarted);

		if(!isCameraPreviewStarted && camera != null){
			camera.release();
			camera = null;
		}

		if(null != listener){

			if(isCameraPreviewStarted){
				// camera and profile are both assigned on the success path, so they are non-null
				// here.
				listener.onRecorderReady(camera, profile);

			}else{
				listener.onRecordingStopped();

			}
		}
	}

}
