package com.selledor.ecodrive.ServiceHandler;

import com.selledor.ecodrive.VINutils.VINObject;
import com.selledor.ecodrive.taskscheduler.RefreshTokenAlarmReceiver;
import com.selledor.ecodrive.utils.MessageUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The session of the logged-in user, held in memory: tokens, identities, the VINs associated with
 * the user and the flags of the token refresh. Storing a login also schedules the refresh of its
 * token, which RefreshTokenAlarmReceiver runs.
 */
public class LoginDataInterface {

	/**
	 * The token is refreshed this many seconds before it expires, the margin in which
	 * Functions.isExpiredOrExpiring already calls it expiring.
	 */
	private static final long REFRESH_MARGIN_SECONDS = 600;

	private static LoginDataInterface instance;

	public int userType;
	public List<VINObject> associatedVINS = new ArrayList<VINObject>();

	private String accessToken;
	private String refreshToken;
	private String encryptedToken;
	private String authorizationCode;
	private String username;
	private String fiatId;
	private String defaultVIN;
	/** Epoch seconds at which the access token expires. */
	private long expirationDate;
	private boolean refreshAvailable = true;
	private boolean serviceAvailable = true;
	private boolean loginTypeSocial;
	private final Set<String> vinsWaitingForTrialActivation = new HashSet<String>();

	private LoginDataInterface() {
	}

	public static synchronized LoginDataInterface getInstance() {
		if (instance == null) {
			instance = new LoginDataInterface();
		}
		return instance;
	}

	/**
	 * Stores a new login and arms the refresh alarm for the moment the token starts expiring. The
	 * authorization code is kept as setAuthorizationCode stored it (the callers pass none here).
	 */
	public synchronized void setDataAndScheduleRefresh(String accessToken, String refreshToken, String encryptedToken,
			long expirationDate, String username, String authorizationCode) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.encryptedToken = encryptedToken;
		this.expirationDate = expirationDate;
		this.username = username;
		refreshAvailable = true;
		RefreshTokenAlarmReceiver.setAlarmsEnabled(true);
		RefreshTokenAlarmReceiver.setRefreshTokenAlarm(getAlarmExpiration(), RefreshTokenAlarmReceiver.ALARM_TYPE_REFRESH);
	}

	/** Seconds from now until the token should be refreshed; 0 when that time has passed. */
	public synchronized long getAlarmExpiration() {
		long now = System.currentTimeMillis() / 1000;
		return Math.max(0, expirationDate - REFRESH_MARGIN_SECONDS - now);
	}

	/** Forgets the session, as on logout. */
	public synchronized void reset() {
		accessToken = null;
		refreshToken = null;
		encryptedToken = null;
		authorizationCode = null;
		username = null;
		fiatId = null;
		defaultVIN = null;
		expirationDate = 0;
		refreshAvailable = true;
		serviceAvailable = true;
		loginTypeSocial = false;
		userType = 0;
		associatedVINS.clear();
		vinsWaitingForTrialActivation.clear();
	}

	/** Logs which parts of the session are set, without their values. */
	public static void printLoginData(String tag) {
		LoginDataInterface data = getInstance();
		MessageUtility.inlineDebug(tag, "Login data: username " + (data.username != null) + ", fiatId " + (data.fiatId != null)
				+ ", access token " + (data.accessToken != null) + ", refresh token " + (data.refreshToken != null)
				+ ", expiration " + data.expirationDate + ", social " + data.loginTypeSocial + ", VINs "
				+ data.associatedVINS.size());
	}

	/** The associated VIN with this number, or null. */
	public synchronized VINObject getVIN(String vin) {
		for (VINObject vinObject : associatedVINS) {
			if (vinObject.vin != null && vinObject.vin.equals(vin)) {
				return vinObject;
			}
		}
		return null;
	}

	public synchronized boolean vinIsWaitingForTrialActivation(String vin, String user) {
		return vinsWaitingForTrialActivation.contains(vin + "|" + user);
	}

	public synchronized void setVinWaitsForTrialActivation(String vin, String user, boolean waits) {
		if (waits) {
			vinsWaitingForTrialActivation.add(vin + "|" + user);
		} else {
			vinsWaitingForTrialActivation.remove(vin + "|" + user);
		}
	}

	public synchronized String getAccessToken() {
		return accessToken;
	}

	public synchronized void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public synchronized String getRefreshToken() {
		return refreshToken;
	}

	public synchronized void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public synchronized String getEncryptedToken() {
		return encryptedToken;
	}

	public synchronized void setEncryptedToken(String encryptedToken) {
		this.encryptedToken = encryptedToken;
	}

	public synchronized String getAuthorizationCode() {
		return authorizationCode;
	}

	public synchronized void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public synchronized String getUsername() {
		return username;
	}

	public synchronized void setUsername(String username) {
		this.username = username;
	}

	public synchronized String getFiatId() {
		return fiatId;
	}

	public synchronized void setFiatId(String fiatId) {
		this.fiatId = fiatId;
	}

	public synchronized String getDefaultVIN() {
		return defaultVIN;
	}

	public synchronized void setDefaultVIN(String defaultVIN) {
		this.defaultVIN = defaultVIN;
	}

	public synchronized long getExpirationDate() {
		return expirationDate;
	}

	public synchronized void setExpirationDate(long expirationDate) {
		this.expirationDate = expirationDate;
	}

	public synchronized boolean isRefreshAvailable() {
		return refreshAvailable;
	}

	public synchronized void setRefreshAvailable(boolean refreshAvailable) {
		this.refreshAvailable = refreshAvailable;
	}

	public synchronized boolean isServiceAvailable() {
		return serviceAvailable;
	}

	public synchronized void setServiceAvailable(boolean serviceAvailable) {
		this.serviceAvailable = serviceAvailable;
	}

	public synchronized void setLoginTypeSocial(boolean loginTypeSocial) {
		this.loginTypeSocial = loginTypeSocial;
	}
}
