/*
 * Loads a JSON configuration into a lazily created singleton and answers typed lookups from it,
 * each falling back to a caller-given default. loadConfig first reads UConnect/config.json under
 * external storage. If that file is absent or fails to read or parse, it reads res/raw/config.json
 * through the class loader instead. The first getter call builds the instance through
 * defaultManager, and updateFile rereads into that same instance.
 */
package com.torlelor.dquidmiddleware.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DraleLixSettingsManager {

	private static DraleLixSettingsManager defaultInstance;
	private JSONObject settings;
	
	public final static String CAN_LOG_ENABLED = "can_manager_logs_enabled";
	public final static String MIDDLEWARE_LOG_ENABLED = "middleware_logs_enabled";
	public final static String CAN_SIGNAL_ENABLED = "subscribe_to_can_signals_enabled";
	public final static String ECO_DRIVE_ENABLED = "ecodrive_file_transfer_enabled";
	public final static String FORCE_ACK_WRITE = "force_ack_write";
	public final static String FORCE_ACK_SUBSCRIPTION = "force_ack_subscription";
	public final static String FORCE_SUBSCRIBE_ALL_SIGNALS = "force_subscribe_all_signals";
	public final static String SIGNAL_DELAY = "config_delay_signals";
	public final static String DRALELIX_LOG_LEVEL = "dralelix_logs_level";
	public final static String THREAD_POOL_SIZE = "config_thread_pool_size";
	
	private DraleLixSettingsManager(){
		// Set before loading, so that logging a load error reaches this instance instead of
		// building another.
		defaultInstance = this;
		loadConfig();
	}

	private void loadConfig() {
		// Clearing settings first means a load that fails on both sources leaves it null, so every
		// getter returns its default rather than stale values.
		settings = null;

		File configFile = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "UConnect" + File.separator + "config.json");
		
		// Try to load config from external storage first
		if (configFile.exists()) {
			FileInputStream istream = null;
			try {
				istream = new FileInputStream(configFile);
				// The whole file is read in one call into a buffer sized by available(), and new
				// String(buffer) decodes it with the platform default charset.
				byte[] buffer = new byte[istream.available()];
				istream.read(buffer);
				String fileContent = new String(buffer);
				settings = new JSONObject(fileContent);
			} catch (FileNotFoundException e) {
				// DLog looks up a setting itself; while settings is still null that lookup yields
				// false, so errors during a load print nothing.
				DLog.printStackTrace(e);
			} catch (IOException e) {
				DLog.printStackTrace(e);
			} catch (JSONException e) {
				DLog.printStackTrace(e);
			} finally {
				closeQuietly(istream);
			}
		}

		// Still no luck, fallback to default configuration
		if (settings == null) {
			InputStream is = null;
			try {
				is = getClass().getClassLoader().getResourceAsStream("res/raw/config.json");
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				String fileContent = new String(buffer);
				settings = new JSONObject(fileContent);
			} catch (FileNotFoundException e) {
				DLog.printStackTrace(e);
			} catch (IOException e) {
				DLog.printStackTrace(e);
			} catch (JSONException e) {
				DLog.printStackTrace(e);
			} finally {
				closeQuietly(is);
			}
		}
	}

	/**
	 * Shared by both finally blocks; it ignores a null stream, and a close failure is only logged,
	 * so it never replaces the outcome of the read.
	 */
	private static void closeQuietly(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				DLog.printStackTrace(e);
			}
		}
	}

	/**
	 * Synchronized so concurrent first callers build a single instance; the constructor has
	 * already set defaultInstance, and the assignment here stores the same object again.
	 */
	public synchronized static DraleLixSettingsManager defaultManager() {
		if (defaultInstance == null) {
			defaultInstance = new DraleLixSettingsManager();
		}
		return defaultInstance;
	}

	/**
	 * Any failure returns defaultValue: a missing key, a value not readable as that type, or
	 * settings being null. getDouble, getInt and getString follow the same pattern.
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		try {
			return defaultManager().settings.getBoolean(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static double getDouble(String key, double defaultValue) {
		try {
			return defaultManager().settings.getDouble(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static int getInt(String key, int defaultValue) {
		try {
			return defaultManager().settings.getInt(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static String getString(String key, String defaultValue) {
		try {
			return defaultManager().settings.getString(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * loadConfig runs outside the lock, and settings is null until a source parses, so lookups
	 * from other threads during the reload can return their defaults.
	 */
	public static void updateFile(){
		DraleLixSettingsManager.defaultManager().loadConfig();
	}
}
