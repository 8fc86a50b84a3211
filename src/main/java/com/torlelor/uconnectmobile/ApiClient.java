/*
 * Wraps the app's outbound HTTP work behind one lazily created shared instance: a weather forecast
 * lookup and a dealer search, each parsed on the OkHttp callback thread and handed to a
 * ResponseCallback, plus a queued upload of pending zip files. The upload path runs
 * uploadPendingFiles, which checks connectivity and stored tokens, refreshes an expired token
 * through refreshAccessToken and SSO validation, then calls sendFilesWithToken for the head of
 * pendingFiles. FilePostCallback and FilePostRefreshListener read and replace the shared
 * retryPolicy and pendingFiles fields to advance or retry that queue, so each upload chain must
 * start from uploadPendingFiles, which sets both.
 */
package com.torlelor.uconnectmobile;

import android.util.Base64;

import com.torlelor.uconnectmobile.dquiddevice.transfer.FileTransferManager;
import com.torlelor.uconnectmobile.ecodrivewrapper.TokenResponse;
import com.torlelor.uconnectmobile.model.WeatherInfo;
import com.torlelor.uconnectmobile.model.WorkshopInfo;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.NetworkStatus;
import com.torlelor.uconnectmobile.toolbox.UnitFormatter;
import com.torlelor.uconnectmobile.toolbox.VehicleSettings;
import com.selledor.ecodrive.httpLib.CustomResponse;
import com.selledor.ecodrive.httpLib.RequestListener;
import com.selledor.ecodrive.httpLib.UCHeader;
import com.selledor.ecodrive.model.service.authenticate.SSOValidateTokenRequest;
import com.selledor.ecodrive.model.service.authenticate.SSOValidateTokenResponse;
import com.selledor.ecodrive.net.Fault;
import com.selledor.ecodrive.net.NetworkService;
import com.selledor.ecodrive.net.NetworkServiceListener;
import com.selledor.ecodrive.securestore.CipherDBHandler;
import com.selledor.ecodrive.utils.Configuration;
import com.selledor.ecodrive.utils.Functions;
import com.selledor.ecodrive.utils.MessageUtility;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    static {
        MediaType.parse("application/octet-stream");
        MediaType.parse("application/json; charset=utf-8");
        String[] numbers = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8",
                "9", "", "", "", "", "", ""};
    }

    /**
     * Read from the app resources when the singleton is built, so the application context must
     * already exist at the first getInstance call.
     */
    private final String weatherApiKey =
            UConnectApp.getAppContext().getResources().getString(R.string.api_key_open_weather);
    private static ApiClient instance;
    /**
     * One client shared by every request this class makes; callbacks from enqueue run on its
     * background threads, not on the Android main thread.
     */
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * Replaced by a fresh default policy at the start of each upload run and again whenever a file
     * is finished or dropped, so tries are counted per file.
     */
    RetryPolicy retryPolicy;
    /**
     * Queue of files for the current upload run; index 0 is always the file in flight, and the
     * callbacks remove it once it succeeds or runs out of tries.
     */
    List<File> pendingFiles;

    /**
     * Result sink for the fetch methods, called on the HTTP client's background thread; network
     * errors go to onFailure, while parse errors still end in onSuccess.
     */
    public interface ResponseCallback<RESPONSE> {

        void onSuccess(RESPONSE response);

        void onFailure(Exception e);

    }

    /**
     * Creates the instance on first use; all callers then share its HTTP client and its upload
     * queue state.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private ApiClient() {
    }

    public void fetchWeatherForecast(double latitude, double longitude, final ResponseCallback<WeatherInfo> callback) {

        // Locale.US keeps a dot as the decimal separator in the %f coordinates whatever the device
        // locale, so 45.07 becomes 45.070000 rather than 45,070000.
        Request request = new Request.Builder().url(String.format(Locale.US, UConnectApp.getAppContext().getString(R.string.weather_base_url) + "/data/2.5/forecast?units=metric&lat=%f&lon=%f&APPID=" + weatherApiKey , latitude, longitude)).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                AppLogger.logDebug("ApiClient", "Failed to get weather API response");
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for both logging and
                // parsing.
                String responseStr = response.body().string();
                AppLogger.logDebug("ApiClient", "Weather API response: " +  responseStr);
                // Stays null when the list is empty or parsing fails, and onSuccess still receives
                // it, so callers must accept a null forecast.
                WeatherInfo weatherInfo = null;
                try {
                    JSONObject responseObject = new JSONObject(responseStr);
                    JSONArray forecast = responseObject.getJSONArray("list");
                    AppLogger.logDebug("ApiClient", "Weather API response, forecast isNull=" +  (forecast == null));
                    if (forecast != null && forecast.length() > 0) {
                        // Only the first entry of the forecast list is read; later entries are
                        // ignored.
                        JSONObject obj0 = forecast.getJSONObject(0);
                        int weatherCode = obj0.getJSONArray("weather").getJSONObject(0).getInt("");
                        double temp = obj0.getJSONObject("main").getDouble("temp");
                        String forecastInfo = obj0.getJSONObject("").getString("");
                        weatherInfo = new WeatherInfo();
                        weatherInfo.setPartOfDayCode(weatherCode);
                        weatherInfo.setTemperature(temp);
                        weatherInfo.setPartOfDay(forecastInfo);
                        AppLogger.logDebug("ApiClient", "Weather API response, weatherInfo: temperature="+temp);
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged; control falls through to onSuccess with
                    // weatherInfo still null, since it is assigned only after every field has been
                    // read.
                    MessageUtility.printStackTrace(e);
                }
                callback.onSuccess(weatherInfo);
            }
        });

    }

    public void fetchWorkshops(String vin, double latitude, double longitude, double radiusKM, int radiusUnit, final ResponseCallback<List<WorkshopInfo>> callback) {

        // Target unit code passed to UnitFormatter for the rad query parameter; the same code 1 is
        // the source unit of each dealer's distance below.
        int DESIRED_RADIUS_UNIT = 1;
        // The caller's radius is converted from radiusUnit to unit 1 before it goes into the URL,
        // and Locale.US again keeps the %f values dot-separated; latitude fills y and longitude
        // fills x.
        Request request = new Request.Builder().url(String.format(Locale.US, UConnectApp.getAppContext().getString(R.string.dealer_locator_base_url) + "/geocall/RestServlet?brand=00&y=%f&x=%f&rad=%f&func=finddealerxml&jsonp=callback", latitude, longitude, UnitFormatter.convertDistance(radiusKM, radiusUnit, DESIRED_RADIUS_UNIT))).build();
        AppLogger.logDebug("", request.urlString());
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                AppLogger.logDebug("ApiClient", "Failed to get workshop API response");
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                // Dealer responses can be long, so they are logged through logChunked in
                // 4000-character pieces.
                logChunked("", responseStr);
                // Filled in place, so if a later dealer fails to parse, the ones added before it
                // are still delivered.
                List<WorkshopInfo> dealerList = new ArrayList<>();
                WorkshopInfo workInfo;
                // Read once per response so every distance is converted to the measurement unit
                // stored in vehicle settings.
                int measurementUnit = VehicleSettings.newInstance().getMeasurementUnit();
                // The JSONP trimming below cuts from the first "(" to the last ")"; a body with no
                // closing ")" makes substring throw StringIndexOutOfBoundsException, which is
                // caught and yields an empty list.
                try {
                    // strip the JSONP callback wrapper
                    JSONObject responseObject = new JSONObject(responseStr.substring(responseStr.indexOf("(") + 1, responseStr.lastIndexOf(")")));
                    JSONArray dealers = responseObject.getJSONArray("results");
                    AppLogger.logDebug("ApiClient", "Workshop API response, dealers isNull=" +  (dealers == null));
                    if (dealers != null) {
                        for (int i = 0; i < dealers.length(); i++) {
                            AppLogger.logDebug("ApiClient", "Workshop API response, dealers number: "+dealers.length());
                            JSONObject dealerItem = dealers.getJSONObject(i);
                            workInfo = new WorkshopInfo();
                            workInfo.setCompanyName(dealerItem.getString("COMPANYNAM"));
                            workInfo.setAddress(dealerItem.getString("ADDRESS"));
                            workInfo.setTown(dealerItem.getString("TOWN"));
                            workInfo.setZipCode(dealerItem.getString("ZIPCODE"));
                            workInfo.setProvinceCode(dealerItem.getString("PROVINCE"));
                            workInfo.setProvinceName(dealerItem.getString(""));
                            workInfo.setProvinceRegion(dealerItem.getString(""));
                            workInfo.setEmail(dealerItem.getString("EMAIL"));
                            workInfo.setWebSite(dealerItem.getString("WEBSITE"));
                            workInfo.setLatitude(dealerItem.getDouble("YCOORD"));
                            workInfo.setLongitude(dealerItem.getDouble("XCOORD"));
                            // DISTANCE is divided by 1000 and treated as unit 1, then converted to
                            // the stored unit; for example 2500 becomes 2.5 before conversion.
                            workInfo.setDistance(UnitFormatter.convertDistance(dealerItem.getDouble("DISTANCE") / 1000.0, 1, measurementUnit));

                            // Duplicates are matched case-insensitively on company name, address
                            // and town together; each new dealer is compared against the whole
                            // list so far and the first occurrence wins.
                            boolean sameShopExists = false;
                            for (WorkshopInfo shop : dealerList) {
                                if (shop.getCompanyName().equalsIgnoreCase(workInfo.getCompanyName()) &&
                                        shop.getAddress().equalsIgnoreCase(workInfo.getAddress()) &&
                                        shop.getTown().equalsIgnoreCase(workInfo.getTown())) {
                                    sameShopExists = true;
                                    break;
                                }
                            }
                            if (!sameShopExists) {
                                dealerList.add(workInfo);
                            }
                        }
                    }
                } catch (JSONException e) {
                    MessageUtility.printStackTrace(e);
                } catch (StringIndexOutOfBoundsException e) {
                    // Raised by the JSONP trimming when the closing parenthesis is missing.
                    MessageUtility.printStackTrace(e);
                }
                // Called even after a parse error, so a malformed response looks like an empty or
                // partial result rather than a failure.
                callback.onSuccess(dealerList);
            }
        });

    }

    /**
     * Starts one upload run. Nothing happens offline, with no pending files, or without stored
     * user data, and the run also ends silently if any of the three token fields is null or blank.
     */
    public void uploadPendingFiles() {

        AppLogger.logDebug("ApiClient", "sending files to ecodrive");
        if (NetworkStatus.isConnected(UConnectApp.getAppContext())) {
            // A fresh policy and a freshly listed queue replace any earlier run's state before the
            // first file is sent.
            retryPolicy = new RetryPolicy();
            pendingFiles = FileTransferManager.listPendingFiles();
            AppLogger.logDebug("ApiClient", "files: "+pendingFiles.toString());
            if (pendingFiles.size() > 0 && CipherDBHandler.getInstance().getUserDataCount() > 0) {
                Hashtable<String, String> dbData = CipherDBHandler.getInstance().getUserData();
                final String accessToken = dbData.get("access_token");
                final String refreshToken = dbData.get("refresh_token");
                final String expiration = dbData.get("token_expiration");
                // Token values are masked in the log; only whether each one is present is written.
                AppLogger.logDebug("ApiClient", "accesstoken: "+(accessToken != null ? "<hidden>" : null));
                AppLogger.logDebug("ApiClient", "refreshtoken: "+(refreshToken != null ? "<hidden>" : null));
                AppLogger.logDebug("ApiClient", "expiration: "+expiration);

                if (accessToken != null && refreshToken != null && expiration != null &&
                        accessToken.trim().length() > 0 && refreshToken.trim().length() > 0 &&
                        expiration.trim().length() > 0) {
                    // The stored expiration is parsed as a long, so a non-numeric value throws
                    // NumberFormatException here.
                    if (Functions.isExpired(Long.parseLong(expiration))) {
                        AppLogger.logDebug("ApiClient", "expired, refreshing");
                        refreshAccessToken(new TokenRefreshListener() {
                            @Override
                            public void onTokenRefreshed(TokenResponse tokenResponse) {
                                // Only an OK refresh resumes the upload; any other status,
                                // including one set after failed SSO validation, leaves the files
                                // for a later run.
                                if (tokenResponse.status == TokenResponse.Status.OK) {
                                    sendFilesWithToken(tokenResponse.accessToken);
                                }
                            }
                        });
                    } else {
                        AppLogger.logDebug("ApiClient", "not expired, sending");
                        sendFilesWithToken(accessToken);
                    }
                }
            }
        }
    }

    /**
     * Posts only pendingFiles.get(0), so the queue must be non-empty; the next file is sent from
     * the callbacks once this one is done, and the token handed to FilePostCallback is reused for
     * retries.
     */
    void sendFilesWithToken(String accessToken) {

        DateFormat dateFormat = new SimpleDateFormat("", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        dateFormat.format(cal.getTime());
        String fiatID = CipherDBHandler.getInstance().getFiatID();
        String credentials = "";
        // Credentials join the stored fiat ID and the token with a pipe, and stay empty when there
        // is no usable token.
        if (accessToken != null && accessToken.trim().length() > 0) {
            credentials = "" + fiatID + "|" + accessToken;
        }

        // The upload name comes from the head file: the .zip extension is dropped, each check
        // below removes the first four characters when the name starts with its prefix and is
        // longer than four characters, and only the text before the first underscore is kept.
        String fileName = pendingFiles.get(0).getName().replace(".zip", "");
        if (fileName.startsWith("") && fileName.length() > 4) {
            fileName = fileName.substring(4);
        }
        if (fileName.startsWith("") && fileName.length() > 4) {
            fileName = fileName.substring(4);
        }
        // For example a remaining name of AB12_3 becomes AB12.
        if (fileName.contains("_")) {
            fileName = fileName.split("_")[0];
        }

        String finalUrl;
        try {
            // URL encoding turns the pipe and any reserved characters in the token into percent
            // escapes, so | becomes %7C; if UTF-8 were reported unsupported the raw credentials
            // are used instead.
            finalUrl = "" + URLEncoder.encode(credentials, "utf-8") + "" + fileName;
        } catch (UnsupportedEncodingException e) {
            finalUrl = "" + credentials + "" + fileName;
        }

        Request request = buildUploadRequest(finalUrl, pendingFiles.get(0));
        AppLogger.logDebug("ApiClient", "url for file: "+fileName);
        AppLogger.logDebug("ApiClient", "body: "+request.body().toString());
        httpClient.newCall(request).enqueue(new FilePostCallback(this, accessToken));

    }

    /**
     * The file is streamed as the raw POST body with an octet-stream media type, and the explicit
     * header repeats that type.
     */
    private Request buildUploadRequest(String url, File file) {
        MediaType mediaType = MediaType.parse("application/octet-stream");
        return new Request.Builder().addHeader("Content-Type", "application/octet-stream").url(url).post(RequestBody.create(mediaType, file)).build();
    }

    /**
     * Exchanges the stored refresh token for new tokens. Returns without ever calling the listener
     * when no user data is stored; otherwise the listener is called once the request finishes, but
     * not if it is cancelled.
     */
    void refreshAccessToken(final TokenRefreshListener listener) {
        if (CipherDBHandler.getInstance().getUserDataCount() <= 0) {
            return;
        }

        Hashtable<String, String> dbData = CipherDBHandler.getInstance().getUserData();
        String accessToken = dbData.get("access_token");
        String refreshToken = dbData.get("refresh_token");
        String tokenExpiration = dbData.get("token_expiration");
        String consumerKey = Configuration.getInstance().getEnvironmentParameter("consumerKey");
        String consumerSecret = Configuration.getInstance().getEnvironmentParameter("consumerSecret");

        // HTTP Basic credentials: the consumer key and secret joined by a colon and Base64-encoded
        // with NO_WRAP so no line break ends up inside the header value.
        String combined = consumerKey + ":" + consumerSecret;
        String base64;
        try {
            byte[] data = combined.getBytes();
            base64 = new String(Base64.encode(data, Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            base64 = "";
        }

        new com.selledor.ecodrive.httpLib.Request(new RequestListener() {
            @Override
            public void onRequestCancelled() {
                AppLogger.logDebug("ApiClient", "refreshTokenRequest request cancelled");
            }

            @Override
            public void onRequestFinished(CustomResponse response) {
                final TokenResponse tokenResponse = new TokenResponse(response);
                if (tokenResponse.status == TokenResponse.Status.OK) {
                    AppLogger.logDebug("ApiClient", "refreshTokenRequest request finished successfully");
                    // expiresIn is converted through Functions.getExpirationDate and stored, and
                    // uploadPendingFiles later checks that stored value with isExpired.
                    long expiration = Functions.getExpirationDate(Long.parseLong(tokenResponse.expiresIn));
                    // The new tokens are saved before SSO validation because validateSso reads the
                    // access token back from storage.
                    CipherDBHandler.getInstance().updateTokenData(tokenResponse.accessToken, tokenResponse.encryptedToken, tokenResponse.refreshToken, expiration);
                    AppLogger.logDebug("ApiClient", "performing SSOValidate");
                    // Each of the three failure callbacks sets the status to KO before notifying,
                    // so the listener sees OK only when both the refresh and the validation
                    // succeeded.
                    validateSso(new NetworkServiceListener<SSOValidateTokenResponse>() {
                        @Override
                        public void requestFailed(int i) {
                            AppLogger.logDebug("ApiClient", "SSOValidate fail status: "+i);
                            tokenResponse.status = TokenResponse.Status.KO;
                            if (listener != null) {
                                listener.onTokenRefreshed(tokenResponse);
                            }
                        }

                        @Override
                        public void requestFailed(Throwable throwable) {
                            AppLogger.logDebug("ApiClient", "SSOValidate fail throwable: "+throwable.getLocalizedMessage());
                            tokenResponse.status = TokenResponse.Status.KO;
                            if (listener != null) {
                                listener.onTokenRefreshed(tokenResponse);
                            }
                        }

                        @Override
                        public void requestFault(Fault fault) {
                            AppLogger.logDebug("ApiClient", "SSOValidate fail fault: "+fault);
                            tokenResponse.status = TokenResponse.Status.KO;
                            if (listener != null) {
                                listener.onTokenRefreshed(tokenResponse);
                            }
                        }

                        @Override
                        public void requestPerformed(SSOValidateTokenResponse ssoValidateTokenResponse) {
                            AppLogger.logDebug("ApiClient", "SSOValidate success");
                            if (listener != null) {
                                listener.onTokenRefreshed(tokenResponse);
                            }
                        }
                    });
                } else if (tokenResponse.status == TokenResponse.Status.INVALID_REFRESH_TOKEN) {
                    AppLogger.logDebug("ApiClient", "Invalid refresh token");
                    // A rejected refresh token removes the stored user, so later upload runs stop
                    // at the user data check until new data is stored.
                    CipherDBHandler.getInstance().deleteUser();
                    if (listener != null) {
                        listener.onTokenRefreshed(tokenResponse);
                    }
                } else {
                    AppLogger.logDebug("ApiClient", "Token refresh fail: " + tokenResponse.status);
                    if (listener != null) {
                        listener.onTokenRefreshed(tokenResponse);
                    }
                }
            }
        }, UConnectApp.getAppContext())
                .post(Configuration.getInstance().getUrl("token"), "grant_type", "refresh_token", "refresh_token", refreshToken, "scope", "PRODUCTION")
                .setHeaders(new UCHeader[]{new UCHeader("Authorization", "Basic " + base64)})
                .execute(new String[0]);

    }

    /**
     * Builds and enqueues an SSO token check from the stored fiat ID and the access token
     * currently in storage; results arrive on the given listener.
     */
    private void validateSso(NetworkServiceListener<SSOValidateTokenResponse> listener) {
        NetworkService networkService = NetworkService.getInstance();
        SSOValidateTokenRequest request = new SSOValidateTokenRequest();
        request.setFiatId(CipherDBHandler.getInstance().getFiatID());
        request.setAccessToken(CipherDBHandler.getInstance().getUserData().get("access_token"));
        request.setApplicationId("YOUR_APPLICATION_ID");
        request.setListener(listener);
        networkService.executeRequest(request);
    }

    /**
     * Logs long text in 4000-character pieces: for a 9000-character string ct is 2 and three
     * chunks are written, 0 to 4000, 4000 to 8000, and the last from 8000 to the end.
     */
    public static void logChunked(String TAG, String str) {
        if(str.length() > 4000) {
            int ct = str.length()/4000;
            for (int i = 0; i <= ct; i++) {
                int max = 4000 * (i+1);
                if (max >= str.length()) {
                    AppLogger.logDebug(TAG, "chunk " + i + "" + ct + ":" + str.substring(4000 * i));
                } else {
                    AppLogger.logDebug(TAG, "chunk " + i + "" + ct + ":" + str.substring(4000 * i, max));
                }
            }
        } else {
            AppLogger.logDebug(TAG, str);
        }
    }

    /**
     * Counts upload attempts for the file at the head of pendingFiles. The default allows three
     * retries 5000 ms apart, so with the initial post a file is sent at most four times before
     * callers drop it.
     */
    class RetryPolicy {

        private long delayMillis;
        private int triesLeft;

        public RetryPolicy() {
            this(3, 5000);
        }

        public RetryPolicy(final int numTries, final long delayMillis) {
            this.triesLeft = numTries;
            this.delayMillis = delayMillis;
        }

        /**
         * Blocks the calling thread, which on the upload path is the HTTP callback thread; an
         * interrupt just ends the wait early.
         */
        private void waitBeforeRetry() {
            AppLogger.logDebug("ApiClient", "should wait");
            try {
                Thread.sleep(getDelayMillis());
            } catch (InterruptedException ignored) {
            }
        }

        /**
         * Decrements first and waits only if tries remain, so the last retry goes out with no
         * delay: from 3, failures leave 2 and 1 after a wait, then 0 with none. It reads
         * pendingFiles.get(0) for logging, so the queue must not be empty.
         */
        public void recordFailure() {
            this.triesLeft = this.triesLeft - 1;
            AppLogger.logDebug("ApiClient", "on failure for post request: tries left: "+triesLeft+", file: "+pendingFiles.get(0));
            if (hasTriesLeft()) {
                waitBeforeRetry();
            }
        }


        /**
         * @return delay in milliseconds before the next retry
         */
        public long getDelayMillis() {
            return delayMillis;
        }

        /**
         * @return whether the policy allows to try another retry
         */
        public boolean hasTriesLeft() {
            return triesLeft > 0;
        }

    }

    /**
     * Receives the outcome of refreshAccessToken; status OK means both the token refresh and the
     * SSO validation succeeded.
     */
    interface TokenRefreshListener {
        void onTokenRefreshed(TokenResponse tokenResponse);
    }

}
