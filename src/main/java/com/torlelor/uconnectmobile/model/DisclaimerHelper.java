/*
 * Loads disclaimer HTML from app assets using a path picked by the device language, and records in
 * SharedPreferences whether the user accepted it. Both static methods use the same preferences
 * file, named after the package plus "-disclaimer", and the same key, so they stay paired.
 */
package com.torlelor.uconnectmobile.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlelor.uconnectmobile.support.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class DisclaimerHelper {
	private Context	context;

	public DisclaimerHelper(Context context) {
		this.context = context;
	}

	/**
	 * Builds "disclaimer/disclaimer_" plus a part chosen by the default locale's language code
	 * plus ".html"; unmatched languages fall through to the final else branch.
	 */
	private String getDisclaimerAssetPath() {
		Locale current = Locale.getDefault();
		String lang = current.getLanguage();
		String assetPath = "disclaimer/disclaimer_";

		if (lang.equals("")) {
			assetPath += "";
		} else if (lang.equals("")) {
			assetPath += "";
		} else if (lang.equals("")) {
			assetPath += "";
		} else if (lang.equals("")) {
			assetPath += "";
		} else {
			assetPath += "";
		}
		return assetPath + ".html";
	}

	public String getDisclaimerText() {
		return readAssetText(getDisclaimerAssetPath());
	}

	/**
	 * readLine drops line terminators, so the lines are joined with no separators. On an
	 * IOException it logs and returns whatever was read before the error, "" if nothing was. The
	 * finally block closes the reader whether or not reading failed.
	 */
	private String readAssetText(String assetPath) {
		String result = "";
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(context
					.getAssets().open(assetPath), "UTF-8"));
			String temp;
			while ((temp = br.readLine()) != null) {
				result += temp;
			}
		} catch (IOException e) {
			AppLogger.logDebug("Disclaimer",
					"Error reading disclaimer file. " + e.getMessage());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					AppLogger.logDebug("Disclaimer",
							"Error closing reader. " + e.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * Does nothing for a null context; apply() writes asynchronously.
	 */
	public static void setDisclaimerAccepted(Context context, boolean isAccepted) {
		if (context != null) {
			AppLogger.logDebug("DisclaimerFragment", "setDisclaimerAccepted to "
					+ isAccepted);
			SharedPreferences preferences = context.getSharedPreferences(
					context.getPackageName() + "-disclaimer",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = preferences.edit();
			ed.putBoolean("isDisclaimerAccepted", isAccepted);
			ed.apply();
		}
	}

	/**
	 * Returns false for a null context or when the key was never stored.
	 */
	public static boolean isDisclaimerAccepted(Context context) {

		boolean result = false;
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(
					context.getPackageName() + "-disclaimer",
					Context.MODE_PRIVATE);
			preferences.edit();
			result = preferences.getBoolean("isDisclaimerAccepted", false);
		}
		AppLogger.logDebug("DisclaimerFragment", "isDisclaimerAccepted is "
				+ result);
		return result;
	}
}
