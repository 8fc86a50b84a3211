/*
 * Runs the home screen. It shows a tuner or a media child fragment in the home_main container,
 * plus a calendar button, a weather fetch driven by location fixes, and a capture-moments action
 * on the activity's first menu button. The audio source picks the child: onViewCreated and
 * onResume read it from DraleLixControl, fall back to the value kept in mediaStorage, and pass it
 * to onAudioSourceChanged. That method records the value and swaps the child only when it differs
 * from currentSource. A connection listener is registered in onResume and removed in onPause; it
 * refreshes the back button and forces A2DP while disconnected. Location and DraleLixControl
 * listeners follow the view lifecycle instead.
 */
package com.torlelor.uconnectmobile.settings;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.ApiClient;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.camera.dialog.CaptureMomentsFragment;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.listeners.SignalListener;
import com.torlelor.uconnectmobile.dquiddevice.list.ListItem;
import com.torlelor.uconnectmobile.dquiddevice.messages.ServiceInfo;
import com.torlelor.uconnectmobile.model.CalendarEvent;
import com.torlelor.uconnectmobile.model.WeatherInfo;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.CalendarEventLoader;
import com.torlelor.uconnectmobile.toolbox.AudioSourceTypes;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;
import com.torlelor.uconnectmobile.toolbox.LocationHelper;
import com.torlelor.uconnectmobile.toolbox.Refreshable;
import com.torlelor.uconnectmobile.toolbox.TunerHelper;
import com.torlelor.uconnectmobile.waze.WazeView;

import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.ConnectionStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Location, calendar, signal and tuner callbacks all arrive on this one fragment. Of the tuner and
 * signal-value callbacks, only onAudioSourceChanged has a body; the others are empty.
 */
public class HomeFragment extends NavigableFragment
        implements LocationHelper.LocationUpdateCallback,
        CalendarEventLoader.EventsCallback, SignalListener, TunerHelper.TunerDelegate {

    private static final String TAG = "HomeFragment";

    /**
     * These are checked at tap time on Android M and later, and any that are missing are requested
     * together under PERMISSIONS_REQUEST_STORAGE.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * onRequestPermissionsResult tells the calendar request from the capture-permission request by
     * these codes, so the two values must stay distinct.
     */
    private static final int PERMISSIONS_REQUEST_CALENDAR = 12;
    private static final int PERMISSIONS_REQUEST_STORAGE = 2001;

    private final SimpleDateFormat weatherFormatDate = new SimpleDateFormat("MMM");
    private final SimpleDateFormat weatherFormatTime = new SimpleDateFormat("HH:mm");
    private static final String WEATHER_KEY = "KEY_WEATHER_STORAGE";
    /**
     * Copy of the last list that onLoaded received while resumed. It stays null until then and is
     * passed as is to the calendar dialog.
     */
    private ArrayList<CalendarEvent> calendarEvents;

    /**
     * Source whose child fragment is currently shown. It is reset to -1 whenever a fresh view is
     * built, so the next call always gets past the equality check.
     */
    private int currentSource = -1;

    /**
     * Keeps the last accepted source under CURRENT_AUDIO_SOURCE. onResume and onViewCreated read
     * it back when the device reports a source that fails both AudioSourceTypes checks.
     */
    private LocalStorage mediaStorage;
    private ImageButton calendarButton;
    private WazeView wazeView;

    /**
     * Hourly forecast cache keyed by buildWeatherKey. It is created in initLocation, so
     * updateWeather relies on onCreateView having run first.
     */
    private LocalStorage weatherStorage;

    private LocationHelper locationHelper;
    /**
     * Built once in the constructor and reused, so the same instance registered in onResume can be
     * removed by reference in onPause.
     */
    private EventListener<ConnectionStatus> connectionListener;

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    private final IntentFilter timeFilter = new IntentFilter();

    /**
     * Only builds objects: the connection listener, the time filter and the LocationHelper.
     * Registration waits for later lifecycle steps, because getActivity() is still null while the
     * constructor runs.
     */
    public HomeFragment() {
        connectionListener = new EventListener<ConnectionStatus>() {
            @Override
            public void onEvent(final Event<ConnectionStatus> event) {
                // Runs through runOnActivityThread because the handling updates the activity's
                // buttons and may commit a fragment transaction.
                runOnActivityThread(new Runnable() {
                    @Override
                    public void run() {
                        onConnectionStatusChanged(event.getData());

                        // While disconnected, onAudioSourceChanged skips its source filter, so 9 is
                        // always applied unless it is already current.
                        if (!DraleLixControl.getInstance().isConnected()) {
                            onAudioSourceChanged(Constants.AudioSource.A2DP);
                        }
                    }
                });
            }
        };
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);

        locationHelper = new LocationHelper();

    }

    /**
     * Results come back asynchronously in onLoaded. This runs on every onResume and again after
     * READ_CALENDAR is granted.
     */
    private void startCalendarSync() {
        CalendarEventLoader.loadEventsAsync(getActivity(), this);
    }

    /**
     * Undoes the registrations from initLocation and onViewCreated and hides the back button. It
     * runs from onDestroyView, so it follows the view lifecycle, not pause and resume.
     */
    private void stopListening() {
        ((OnBoardActivity) getActivity()).setBackButtonVisible(false);
        locationHelper.removeListener(this);
        DraleLixControl.getInstance().removeListener(this);
    }

    /**
     * Builds a key that is unique to the current clock hour, so a cached forecast is reused only
     * within that hour. With MONTH 2 (zero-based), DATE 5 and HOUR_OF_DAY 14, the key ends in
     * _2_5_14.
     */
    private String buildWeatherKey() {
        Calendar calendar = Calendar.getInstance();
        return WEATHER_KEY + calendar.get(Calendar.YEAR) + "_" + calendar.get(Calendar.MONTH)
                + "_" + calendar.get(Calendar.DATE) + "_" + calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Adds the location listener before anything else, and the listener stays registered even when
     * the background lookup is skipped. Also creates weatherStorage and hands the activity to
     * wazeView.
     */
    private void initLocation() {
        locationHelper.addListener(this);
        if(!((OnBoardActivity)getActivity()).isHomeTransitionPending()){
            //we request the location only if there is no transition to home needed
            locationHelper.initializeInBackground(getActivity());
        }
        weatherStorage = new LocalStorage(getActivity(), "WEATHER_STORAGE");
        wazeView.setActivity(getActivity());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_home, container, false);

        mediaStorage = new LocalStorage(getActivity(), "CURRENT_MEDIA_STORAGE");
        wazeView = (WazeView) layout.findViewById(R.id.waze_view);
        // initLocation uses wazeView, so it has to come after the findViewById above.
        initLocation();
        calendarButton = (ImageButton) layout.findViewById(R.id.calendar_icon);
        // A tap asks for READ_CALENDAR, or opens the events dialog at once when the permission is
        // already granted.
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCalendarPermission();
            }
        });

        // Reset so the first onAudioSourceChanged after the view is created is never skipped by the
        // equality check. That call places a child fragment into the new home_main container.
        currentSource = -1;
        showDriveViewButton();
        return layout;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        stopListening();
    }

    @Override
    public void onPause() {
        super.onPause();

        ((OnBoardActivity) getActivity()).setFirstButtonListener(null);
        TunerHelper.getInstance().removeDelegate(this);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("EVENT_CONNECTION", connectionListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The calendar result re-checks the permission instead of reading grantResults. Events
        // load only if the permission is now granted; a denial does nothing further.
        if (requestCode == PERMISSIONS_REQUEST_CALENDAR) {
            if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) == PermissionChecker.PERMISSION_GRANTED) {
                startCalendarSync();
            }
        } else if (requestCode == PERMISSIONS_REQUEST_STORAGE) {
            // An empty grantResults array, as delivered for an interrupted request, shows neither
            // the hint nor the capture screen.
            if(grantResults.length > 0) {
                //on the first not accepted permission, show the informative popup
                for (int result : grantResults) {
                    // The early return after the first denied entry means the capture screen opens
                    // only when every requested permission was granted. Example: results granted,
                    // denied give the hint dialog and no capture screen.
                    if(result != PackageManager.PERMISSION_GRANTED){
                        AppDialogs.showIdPasswordHint(getContext(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppLogger.logDebug(TAG, "Landscape picture permission/s denied; Showing informative permission popup.");
                                // The dialog button opens this app's system details page, where
                                // denied permissions can be granted by hand.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", HomeFragment.this.getActivity().getPackageName(), null);
                                intent.setData(uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(intent);
                            }
                        }).show();
                        return;
                    }
                }

                AppLogger.logDebug(TAG, "All permissions accepted; launching landscape picture...");
                openLandscapePicture();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeDelegate in onPause.
        TunerHelper.getInstance().addDelegate(this);

        // When connected, the device's source is used if it passes the AudioSourceTypes checks.
        // Otherwise the last stored source is used. When disconnected, 9 is used.
        if (DraleLixControl.getInstance().isConnected()) {
            int audioSource = DraleLixControl.getInstance().getAudioSource();
            if (AudioSourceTypes.isMedia(audioSource) || AudioSourceTypes.isTuner(audioSource)) {
                onAudioSourceChanged(audioSource);
            } else {
                // The stored value comes from onAudioSourceChanged. It falls back to 9 when nothing has
                // been stored yet.
                int lastUserSource = mediaStorage.getInt("CURRENT_AUDIO_SOURCE", Constants.AudioSource.A2DP);
                onAudioSourceChanged(lastUserSource);
            }
        } else {
            onAudioSourceChanged(Constants.AudioSource.A2DP);
        }

        // The current status is applied directly right after registering, so the back button
        // matches the connection state before any event arrives.
        DraleLixControl.getInstance().getDralelixDevice().registerListener("EVENT_CONNECTION", connectionListener);
        startCalendarSync();
        onConnectionStatusChanged(DraleLixControl.getInstance().getDralelixDevice().connectionStatus());

        ((OnBoardActivity) getActivity()).setFirstMenuVisible(true);
        ((OnBoardActivity) getActivity()).setSecondMenuVisible(false);
        ((OnBoardActivity) getActivity()).setFirstButtonIcon(R.drawable.capture_moment_icon);
        ((OnBoardActivity) getActivity()).setFirstButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    List<String> notGrantedPermissions = new ArrayList<>();
                    for (String permission : REQUIRED_PERMISSIONS) {
                        if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                            notGrantedPermissions.add(permission);
                        }
                    }

                    // Only the missing permissions are requested. The outcome returns to this
                    // fragment's onRequestPermissionsResult under PERMISSIONS_REQUEST_STORAGE.
                    if(notGrantedPermissions.size() > 0) {
                        AppLogger.logDebug(TAG, String.format("Not accepted permission/s: %s", notGrantedPermissions));
                        requestPermissions(notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]),
                                PERMISSIONS_REQUEST_STORAGE);
                    } else {
                        AppLogger.logDebug(TAG, "All permissions already accepted; launching landscape picture...");
                        openLandscapePicture();
                    }

                } else {
                    AppLogger.logDebug(TAG, "Device is running on O.S. less than Android M, no permissions needed; launching landscape picture");
                    openLandscapePicture();
                }
            }
        });
    }

    /**
     * Marks the activity menu as open and navigates to a new CaptureMomentsFragment instance.
     */
    private void openLandscapePicture() {
        ((OnBoardActivity) getActivity()).setMenuOpen(true);
        ((OnBoardActivity) getActivity()).navigateTo(CaptureMomentsFragment.newInstance());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentSource = -1;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 10);

        // Added once per view and removed by stopListening from onDestroyView.
        DraleLixControl.getInstance().addListener(this);

        // Same selection as in onResume. Because currentSource was just reset, this call places
        // the first child. A following onResume with the same source is then skipped by the
        // equality check, so no second transaction is made.
        if (DraleLixControl.getInstance().isConnected()) {
            int audioSource = DraleLixControl.getInstance().getAudioSource();
            if (AudioSourceTypes.isMedia(audioSource) || AudioSourceTypes.isTuner(audioSource)) {
                onAudioSourceChanged(audioSource);
            } else {
                int lastUserSource = mediaStorage.getInt("CURRENT_AUDIO_SOURCE", Constants.AudioSource.A2DP);
                onAudioSourceChanged(lastUserSource);
            }
        } else {
            onAudioSourceChanged(Constants.AudioSource.A2DP);
        }
    }

    /**
     * With a location, a forecast is fetched only when none is cached for the current hour. A
     * failed request only logs, so a later location callback tries again. A null location shows
     * the activity's location warning instead.
     */
    private void updateWeather(Location location) {
        if (location != null) {
            WeatherInfo weatherForCurrentHour = (WeatherInfo) weatherStorage.getSerializable(buildWeatherKey());
            if (weatherForCurrentHour == null) { // weather for current hour was not retrieved yet
                ApiClient.getInstance().fetchWeatherForecast(
                        location.getLatitude(), location.getLongitude(),
                        new ApiClient.ResponseCallback<WeatherInfo>() {
                            @Override
                            public void onSuccess(final WeatherInfo info) {
                                AppLogger.logDebug(TAG, "updateWeather request success");
                                runOnActivityThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing first drops forecasts stored under earlier hour
                                        // keys, so after this write the store holds only the
                                        // newest one.
                                        weatherStorage.clear();
                                        weatherStorage.setSerializable(buildWeatherKey(), info);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Exception error) {
                                AppLogger.logDebug(TAG, "updateWeather request error");
                            }
                        }
                );
            }
        } else {
            ((OnBoardActivity)getActivity()).setLocationWarningVisible(true);

        }
    }

    private void showDriveViewButton(){
        ((OnBoardActivity) getActivity()).setMenuIcon(R.drawable.menu_btn_drive_view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded without a filter, so LocationHelper sees every request code that reaches this
        // fragment, not only its own.
        locationHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLocationReceived(Location location) {
        // Each fix goes to updateWeather, which decides from the hourly cache whether a network
        // request is needed.
        updateWeather(location);
    }

    @Override
    public void onLoaded(final List<CalendarEvent> items) {
        // The list is stored, and the icon reflects whether any events exist, only while the
        // fragment is resumed. A null list or a non-resumed fragment shows the no-events icon and
        // leaves calendarEvents as it was. Example: an empty list while resumed stores an empty
        // list and also shows the no-events icon.
        if (items != null && isResumedState()) {
            calendarEvents = new ArrayList<>(items);


            runOnActivityThread(new Runnable() {
                @Override
                public void run() {
                    if (items.size() > 0) {
                        calendarButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_calendar));
                    } else {
                        calendarButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.calendar_no_events_icon));
                    }
                }
            });

        } else {
            runOnActivityThread(new Runnable() {
                @Override
                public void run() {
                    calendarButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.calendar_no_events_icon));
                }
            });
        }
    }

    /**
     * Swaps the child fragment for a new source. A repeated value is ignored. When connected,
     * values failing both AudioSourceTypes checks are also ignored.
     */
    @Override
    public void onAudioSourceChanged(int source) {
        // Example: a call with the source already shown returns here without writing storage or
        // touching fragments.
        if (currentSource == source) {
            return;
        }

        if (DraleLixControl.getInstance().isConnected()) {
            if (!AudioSourceTypes.isMedia(source) && !AudioSourceTypes.isTuner(source)) {
                return;
            }
        }

        // Only accepted values reach this line, so the fallback read in onResume and onViewCreated
        // always returns a source that was actually shown.
        mediaStorage.setInt("CURRENT_AUDIO_SOURCE", source);

        // The tuner view needs a tuner source and a CONNECTED state. Any other accepted value shows
        // the media view.
        boolean tunerActive = AudioSourceTypes.isTuner(source) &&
                DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() == ConnectionStatus.ConnectionState.CONNECTED;
        NavigableFragment mainFragment = tunerActive ? new TunerHomeFragment() : new MediaHomeFragment();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);

        transaction.replace(R.id.home_main, mainFragment, null);

        // commit() schedules the replacement rather than running it at once. currentSource is
        // still updated here, so a repeated call before the transaction runs is ignored.
        transaction.commit();

        currentSource = source;
    }

    @Override
    public void onPresetChanged(int preset) {
    }

    @Override
    public void onStationNameChanged(String stationName) {
    }

    @Override
    public void onStationInfoChanged(ServiceInfo stationInfo) {
    }

    @Override
    public void onMuteChanged(boolean mute) {
    }

    @Override
    public void onFrequencyChanged(String frequency) {
    }

    @Override
    public void onPresetsUpdated(List<ListItem> presets) {
    }

    @Override
    public void onPresetSetChanged(int presetSet) {
    }

    private void requestCalendarPermission() {
        // Without READ_CALENDAR, the permission is requested through the activity. Otherwise the
        // dialog opens with calendarEvents, which is null if onLoaded has not yet stored a list.
        if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) != PermissionChecker.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CALENDAR},
                    PERMISSIONS_REQUEST_CALENDAR);
        } else {
            AppDialogs.showCalendarEventsDialog(this.getActivity(), calendarEvents);
        }
    }

    @Override
    public List<Integer> getSignalIds() {
        // Subscribes to the external temperature and temperature unit signals; their values are
        // delivered to onSignalValue.
        return Arrays.asList(Constants.CANSignal.ExternalTemperature, Constants.CANSignal.TemperatureUnit);
    }

    /**
     * CONNECTED hides the back button. Any other state turns the button into a no-connection
     * indicator whose tap opens the Bluetooth unavailable dialog. The null checks cover calls that
     * arrive after the fragment is detached from its activity.
     */
    private void onConnectionStatusChanged(ConnectionStatus connectionStatus) {
        if (connectionStatus.getState() == ConnectionStatus.ConnectionState.CONNECTED) {
            if((OnBoardActivity) getActivity() != null) {
                ((OnBoardActivity) getActivity()).setBackButtonVisible(false);
            }

        } else {
            if((OnBoardActivity) getActivity() != null) {
                ((OnBoardActivity) getActivity()).setBackButtonIcon(R.drawable.ic_no_connection);
                ((OnBoardActivity) getActivity()).setBackButtonVisible(true);

                ((OnBoardActivity) getActivity()).setBackButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppDialogs.showBluetoothUnavailableDialog(getActivity(), false, new Refreshable() {
                            @Override
                            public void refresh() {
                            }
                        });
                    }
                });

            }
        }
    }

    @Override
    public void onSignalValue(int signalId, float value) {
    }
}
