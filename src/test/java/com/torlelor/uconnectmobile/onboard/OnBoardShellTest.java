package com.torlelor.uconnectmobile.onboard;

import static com.torlelor.uconnectmobile.car.CarHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.torlelor.carbox.CarBox;
import com.torlelor.localservers.WeatherServer;
import com.torlelor.uconnectmobile.OffBoardActivity;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.SplashScreen;
import com.torlelor.uconnectmobile.TutorialActivity;
import com.torlelor.uconnectmobile.VolumeDialog;
import com.torlelor.uconnectmobile.car.CarHost;
import com.torlelor.uconnectmobile.car.ShadowCarLink;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.model.DisclaimerHelper;
import com.torlelor.uconnectmobile.settings.HomeFragment;
import com.torlelor.uconnectmobile.settings.MediaPlayerFragment;
import com.torlelor.uconnectmobile.settings.OnBoardSettingsFragment;
import com.torlelor.uconnectmobile.settings.PhonebookFragment;
import com.torlelor.uconnectmobile.settings.RadioTunerFragment;
import com.torlelor.uconnectmobile.settings.TunerHomeFragment;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;
import com.torlelor.uconnectmobile.toolbox.VehicleSettings;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The on-board shell's jobs, from the launcher screen with the car box at the far end of the
 * Bluetooth link: tutorial and disclaimer with the driving gate, home, menu, volume overlay, screen
 * saver, portrait warning and the car's disconnect dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCarLink.class, qualifiers = "w480dp-h240dp-land")
public class OnBoardShellTest {
    private Application app;
    private CarBox car;
    private Activity screen;

    @Before
    public void host() throws Exception {
        app = RuntimeEnvironment.getApplication();
        car = CarHost.plugIn(app);
    }

    /** Starts the app from its launcher screen and runs it until it is on board with the car. */
    private void start() throws Exception {
        screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        for (int i = 0; i < 30 && !((screen instanceof OnBoardActivity || screen instanceof TutorialActivity) && DraleLixControl.getInstance().isConnected()); i++) {
            run(5);
        }
        // the car link's service brings the on-board screen to the front once connected
        run(20);
        // and its first values arrive: home shows the car's station
        until(() -> !(screen instanceof OnBoardActivity) || texts(screen.getWindow().getDecorView()).contains("101.50 MHz"));
    }

    /** Lets the app run for the given tenths of a second, following the screens it opens. */
    private void run(int tenths) throws Exception {
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            CarHost.startServices(app);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
    }

    /** Runs the app until the condition holds (the car answers in real time), five seconds of app time at most. */
    private void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            run(1);
            Thread.sleep(30);
        }
    }

    /** Waits in real time, the app's time standing still, until the car's state holds (four seconds at most). */
    private static void carUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Waits in real time until the car's value has stayed the same for a second (eight seconds at most): the
     * app's writes wait in the device's request pool, each followed by its 300 ms pause.
     */
    private int carSettled(String property) throws InterruptedException {
        int value = carValue(property);
        for (int i = 0, still = 0; i < 400 && still < 50; i++) {
            Thread.sleep(20);
            int now = carValue(property);
            still = now == value ? still + 1 : 0;
            value = now;
        }
        return value;
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        return CarHost.fragment(screen, type);
    }

    /** A view of a showing dialog. */
    private View showing(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        return null;
    }

    private static String shown(Dialog dialog) {
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /** The car reports the speed signal (its CAN data is decoded in the hidden layer, so it enters after the decode). */
    private void speed(int kmh) throws Exception {
        Method notify = DraleLixControl.class.getDeclaredMethod("notifyListeners", int.class, int.class, float.class);
        notify.setAccessible(true);
        DraleLixControl.getInstance().setVehicleSpeed(kmh);
        notify.invoke(DraleLixControl.getInstance(), 1537, 0, (float) kmh);
        run(3);
    }

    @Test
    public void tutorialAndDisclaimer() throws Exception {
        start();
        // the first on-board visit opens the tutorial on the disclaimer from the app's assets
        assertEquals(TutorialActivity.class, screen.getClass());
        assertTrue(LocalStorage.createFindCarStorage(app).getBoolean("TUTORIAL_SHOWN_PREF_KEY"));
        assertTrue(texts(screen.findViewById(R.id.disclaimer_content)).contains("Before you drive"));
        // while the car reports driving the driving dialog covers it, and goes when it stops
        speed(50);
        assertTrue(shown(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.action_not_allowed_driving)));
        speed(0);
        assertEquals("", shown(ShadowDialog.getLatestDialog()));
        // Accept appears once the text is scrolled to its end
        View accept = screen.findViewById(R.id.accept_disclaimer_button);
        assertFalse(accept.isEnabled());
        ScrollView scroll = (ScrollView) screen.findViewById(R.id.disclaimer_scrollview);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        run(3);
        assertTrue(accept.isEnabled() && accept.getAlpha() == 1f);
        // accepting stores it, then the 11 tutorial pages follow, the button on the last one closes
        accept.performClick();
        run(3);
        assertTrue(DisclaimerHelper.isDisclaimerAccepted(app));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        assertEquals(11, pager.getAdapter().getCount());
        View next = ((ViewGroup) pager.getParent()).getChildAt(1);
        for (int page = 1; page < 11; page++) {
            next.performClick();
            run(1);
            assertEquals(page, pager.getCurrentItem());
        }
        assertFalse(screen.isFinishing());
        next.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void home() throws Exception {
        WeatherServer weather = new WeatherServer();
        weather.start(Uri.parse(app.getString(R.string.weather_base_url)).getPort());
        try {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(45.07);
            here.setLongitude(7.68);
            here.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
            CarHost.onBoardBefore(app);
            start();
            // the car plays FM: the tuner view; next tunes the car to the next station
            until(() -> fragment(TunerHomeFragment.class) != null);
            assertNotNull(fragment(TunerHomeFragment.class));
            onScreen(fragment(TunerHomeFragment.class).getView(), R.id.radio_button_back, R.id.radio_button_next, R.id.main_content, R.id.radio_station_name, R.id.radio_station_freq);
            int frequency = carValue("radioFrequency");
            screen.findViewById(R.id.radio_button_next).performClick();
            until(() -> carValue("radioFrequency") > frequency);
            until(() -> texts(screen.getWindow().getDecorView()).contains(String.format(Locale.US, "%.2f", carValue("radioFrequency") / 1000.0)));
            assertTrue(texts(screen.getWindow().getDecorView()).contains(String.format(Locale.US, "%.2f", carValue("radioFrequency") / 1000.0)));
            // the hourly forecast for this place, from the weather server
            Map<String, ?> stored = app.getSharedPreferences("WEATHER_STORAGE", Context.MODE_PRIVATE).getAll();
            assertEquals(1, stored.size());
            Object info = new LocalStorage(app, "WEATHER_STORAGE").getSerializable(stored.keySet().iterator().next());
            assertTrue(String.valueOf(info), String.valueOf(info).matches("WeatherInfo\\{temperature=-?[0-9.]+, partOfDay='[dn]800}"));
            // without Waze on the phone, its view offers the store
            screen.findViewById(R.id.waze_root).performClick();
            assertTrue(String.valueOf(shadowOf(app).getNextStartedActivity().getData()).contains("com.waze"));
            // the car changes to DAB: next moves the car to its next service
            car.press("setAudioSource", (byte) 3);
            until(() -> DraleLixControl.getInstance().getAudioSource() == 3 && fragment(TunerHomeFragment.class) != null);
            fragment(TunerHomeFragment.class).getView().findViewById(R.id.radio_button_next).performClick();
            until(() -> carValue("dabPreset") == 2);
            assertEquals(2, carValue("dabPreset"));
            until(() -> texts(screen.getWindow().getDecorView()).contains("JAZZ LINE"));
            assertTrue(texts(screen.getWindow().getDecorView()).contains("JAZZ LINE"));
            // the car changes to its USB source: the media view, whose card opens the player
            car.press("setAudioSource", (byte) 6);
            until(() -> fragment(TunerHomeFragment.class) == null);
            assertNull(fragment(TunerHomeFragment.class));
            until(() -> texts(screen.findViewById(R.id.player_album_name)).trim().length() > 0);
            run(1);
            onScreen(screen.findViewById(R.id.home_player), R.id.player_cover, R.id.player_track_name, R.id.player_album_name, R.id.player_seek_bar, R.id.player_elapsed_time, R.id.player_total_time);
            screen.findViewById(R.id.home_player).performClick();
            run(3);
            assertNotNull(fragment(MediaPlayerFragment.class));
        } finally {
            weather.stop();
        }
    }

    @Test
    public void menu() throws Exception {
        CarHost.onBoardBefore(app);
        start();
        // the car goes to DAB: the last tuner source the app saw
        LocalStorage seen = new LocalStorage(app, "CURRENT_MEDIA_STORAGE");
        car.press("setAudioSource", (byte) 3);
        until(() -> seen.getInt("LAST_TUNER_AUDIO_SOURCE", 2) == 3);
        run(10);
        // media from a tuner source, with no media source seen yet, picks the phone (9)
        menu(R.id.media_layout);
        carUntil(() -> carValue("audioSource") == 9);
        run(10);
        assertEquals(9, carValue("audioSource"));
        until(() -> fragment(MediaPlayerFragment.class) != null);
        assertNotNull(screen + " " + ((FragmentActivity) screen).getSupportFragmentManager().getFragments(), fragment(MediaPlayerFragment.class));
        // radio from a media source goes back to the last tuner source
        menu(R.id.radio_layout);
        carUntil(() -> carValue("audioSource") == 3);
        run(10);
        assertEquals(3, carValue("audioSource"));
        until(() -> fragment(RadioTunerFragment.class) != null);
        assertNotNull(fragment(RadioTunerFragment.class));
        onScreen(fragment(RadioTunerFragment.class).getView(), R.id.radio_button_back, R.id.radio_button_next, R.id.radio_change_band_count_layout, R.id.radio_station_name,
                R.id.radio_preset_1, R.id.radio_preset_2, R.id.radio_preset_3, R.id.radio_preset_4, R.id.radio_preset_5, R.id.radio_preset_6, R.id.radio_text_view_id_6);
        menu(R.id.settings_layout);
        assertNotNull(fragment(OnBoardSettingsFragment.class));
        menu(R.id.telephone_layout);
        assertNotNull(fragment(PhonebookFragment.class));
        // the recent media app's shortcut
        app.getSharedPreferences(app.getString(R.string.recent_preferences), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.media_shared_pref), "com.spotify.music").commit();
        PackageInfo spotify = new PackageInfo();
        spotify.packageName = "com.spotify.music";
        spotify.applicationInfo = new ApplicationInfo();
        spotify.applicationInfo.packageName = spotify.packageName;
        shadowOf(app.getPackageManager()).installPackage(spotify);
        menu(R.id.home_layout);
        screen.findViewById(R.id.menu_button).performClick();
        run(3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recent_media_layout).getVisibility());
        screen.findViewById(R.id.home_layout).performClick();
        run(3);
    }

    @Test
    public void volumeOverlay() throws Exception {
        CarHost.onBoardBefore(app);
        start();
        View drawer = screen.findViewById(R.id.drawer_layout);
        drawer.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_DOWN));
        drawer.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        run(3);
        final Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay instanceof VolumeDialog && overlay.isShowing());
        // + sends one step at once, then repeats while held; the level follows the car
        int volume = carValue("audioVolume");
        View plus = overlay.findViewById(R.id.vol_increase);
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        final int start = volume;
        carUntil(() -> carValue("audioVolume") != start);
        assertEquals(volume + 1, carValue("audioVolume"));
        run(8);
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        carUntil(() -> carValue("audioVolume") > start + 2);
        // (the steps sent while held may still be on their way: the level is taken once the car's is still)
        volume = carSettled("audioVolume");
        assertTrue(start + " " + volume, volume > start + 2);
        // (the car's pushes reach the app unordered, so the level shown is one of the new ones)
        run(5);
        int shown = Integer.parseInt(texts(overlay.findViewById(R.id.volume_level_tv)).trim());
        assertTrue(shown > start && shown <= volume);
        // - sends one step down; released, the overlay hides itself after two seconds
        View minus = overlay.findViewById(R.id.vol_decrease);
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        final int held = volume;
        carUntil(() -> carValue("audioVolume") < held);
        run(15);
        assertEquals(volume - 1, carValue("audioVolume"));
        assertTrue(overlay.isShowing());
        run(10);
        assertFalse(overlay.isShowing());
    }

    @Test
    public void screenSaver() throws Exception {
        // with a 15 s screen saver chosen, the overlay comes 15 s after the last touch; a touch ends it
        CarHost.onBoardBefore(app);
        VehicleSettings.newInstance().setScreenSaverEnabled(true);
        VehicleSettings.newInstance().setScreenSaverTime(15);
        start();
        screen.onUserInteraction();
        run(140);
        Dialog before = ShadowDialog.getLatestDialog();
        run(20);
        Dialog saver = ShadowDialog.getLatestDialog();
        assertTrue(saver != before && saver.isShowing());
        ((ViewGroup) saver.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(saver.isShowing());
    }

    @Test
    @Config(qualifiers = "w240dp-h480dp-port")
    public void portraitWarningAndDisconnect() throws Exception {
        // held in portrait: the warning, whose OK turns the screen to landscape
        CarHost.onBoardBefore(app);
        VehicleSettings.newInstance().setAlertKeyOff(true);
        start();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(shown(warning).contains(app.getString(R.string.portrait_warning)));
        warning.findViewById(R.id.action_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        // key off: the key-off reminder; its button leads to the car-unavailable dialog at home
        car.keyOff();
        until(() -> showing(R.id.dialog_left_action_key_off) != null);
        assertEquals(app.getString(R.string.ID_PW_016) + "\n", texts(showing(R.id.key_off_title)));
        showing(R.id.dialog_left_action_key_off).performClick();
        assertNotNull(showing(R.id.dialog_left_action));
        run(3);
        assertNotNull(fragment(HomeFragment.class));
        // home shows the no-connection icon; radio needs the car
        assertEquals(View.VISIBLE, screen.findViewById(R.id.back_button).getVisibility());
        menu(R.id.radio_layout);
        assertTrue(shown(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.no_connection_for_radio)));
        assertNull(fragment(RadioTunerFragment.class));
        // five seconds without the car: off board
        run(60);
        assertEquals(OffBoardActivity.class, screen.getClass());
    }

    /** Each of the views has some of it inside the window. */
    private static void onScreen(View card, int... ids) {
        for (int id : ids) {
            assertTrue(card.getResources().getResourceEntryName(id), card.findViewById(id).getGlobalVisibleRect(new Rect()));
        }
    }

    private void menu(int section) throws Exception {
        screen.findViewById(R.id.menu_button).performClick();
        run(3);
        screen.findViewById(section).performClick();
        run(8);
    }

    private static MotionEvent twoFingers(int action) {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            p[i].id = i;
            c[i].x = 100 + 100 * i;
            c[i].y = 100;
        }
        return MotionEvent.obtain(0, 0, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A number value of the car (one, two or four bytes). */
    private int carValue(String property) {
        return CarHost.value(car, property);
    }
}
