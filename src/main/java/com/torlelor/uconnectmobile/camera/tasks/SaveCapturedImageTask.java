/*
 * In the background, JPEG bytes are decoded into a bitmap, optionally rotated 180 degrees,
 * re-encoded at JPEG quality 100 into the file from CameraUtils.createMediaFile(1), and announced
 * to the media scanner. onPostExecute then passes the boolean outcome to the ToggleListener on the
 * UI thread. The result is true only when the compress, the flush and the scan broadcast all ran
 * without an IOException.
 */
package com.torlelor.uconnectmobile.camera.tasks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;

import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.camera.dialog.CaptureMomentsFragment;
import com.torlelor.uconnectmobile.capture.listeners.ToggleListener;
import com.torlelor.uconnectmobile.camera.util.CameraUtils;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.selledor.ecodrive.utils.MessageUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * Task that saves photo data on a byte array into a JPEG file.
 *
 */

public class SaveCapturedImageTask extends AsyncTask<Void, Void, Boolean>
{
	/**
	 * Log lines from this task appear under CaptureMomentsFragment's simple name.
	 */
	private static final String TAG = CaptureMomentsFragment.class.getSimpleName();

	private ToggleListener listener;
	private byte[] jpegData;
	private boolean rotatePhoto;


	/**
	 *
	 * This constructor initialises JPEG data to save.
	 *
	 * @param jpegData byte[] to save into a file.
	 * @param rotatePhoto whether the photo is rotated by 180 degrees before saving.
	 * @param listener listener upon task completion.
	 */
	public SaveCapturedImageTask (byte[] jpegData, boolean rotatePhoto, ToggleListener listener)
	{
		this.listener = listener;
		this.rotatePhoto = rotatePhoto;
		this.jpegData = jpegData;
	}


	@Override
	protected Boolean doInBackground(Void... params)
	{
		AppLogger.logDebug(TAG, "Starting task to save photo on a file.");

		// Stays false on every early return and on every caught exception; it becomes true only
		// after the file is written and the scan is sent.
		boolean result = false;
		FileOutputStream fOut = null;
		Bitmap bitmapPhoto = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
		Bitmap photo;

		// Both branches make a bitmap separate from the decoded one, which is why the decoded one
		// can be recycled next. The non-rotated copy is converted to RGB_565, which drops alpha
		// and uses 2 bytes per pixel.
		if (rotatePhoto)
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(180);
			// Rotates about the origin over the full width and height with filtering on; for 180
			// degrees the output keeps the input's dimensions.
			photo = Bitmap.createBitmap(bitmapPhoto, 0, 0, bitmapPhoto.getWidth(), bitmapPhoto.getHeight(), matrix, true);
		}
		else
			photo = bitmapPhoto.copy(Bitmap.Config.RGB_565, bitmapPhoto.isMutable());

		// free the decoded original bitmap
		bitmapPhoto.recycle();

		// prepare location of file for saving (1 = image)
		File fileToWriteData = CameraUtils.createMediaFile(1);

		// No file means nothing is written; false goes to the listener.
		if (fileToWriteData == null)
		{
			AppLogger.logDebug(TAG, "Saving capture photo failed; File to write data is null.");
			return result;
		}

		try
		{
			fOut = new FileOutputStream(fileToWriteData);

			AppLogger.logDebug(TAG, "Compressing bitmap to save into file started.");
			photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			AppLogger.logDebug(TAG, "Compressing bitmap to save into file ended.");

			fOut.flush();

			// keep new picture into gallery
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			// The media scan broadcast makes the new file visible to gallery apps. It is sent
			// through the application context because this task holds no context.
			Uri contentUri = Uri.fromFile(fileToWriteData);
			mediaScanIntent.setData(contentUri);
			UConnectApp.getAppContext().sendBroadcast(mediaScanIntent);

			result = true;
		}
		catch (FileNotFoundException e)
		{
			AppLogger.logDebug(TAG, "FileNotFoundException encountered while saving captured photo.");
			MessageUtility.printStackTrace(e);
		}
		catch (IOException e)
		{
			AppLogger.logDebug(TAG, "IOException encountered while saving captured photo.");
			MessageUtility.printStackTrace(e);
		}
		finally
		{
			// Closing runs on both success and failure; a failed close is only logged and does not
			// change the result.
			try
			{
				if (null != fOut)
					fOut.close();
			}
			catch (IOException e)
			{
				MessageUtility.printStackTrace(e);
			}
		}

		return result;
	}


	@Override
	protected void onPostExecute(Boolean isPhotoSaved){
		super.onPostExecute(isPhotoSaved);
		AppLogger.logDebug(TAG, String.format("on SaveCapturedImageTask' onPostExecute; is saving successful? %s", isPhotoSaved));

		if(null != listener){
			// Receives false when decoding succeeded but the file could not be created or written.
			listener.onToggled(isPhotoSaved);
		}
	}

}
