package com.torlelor.uconnectmobile.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelor.carbox.CarBox;
import com.torlelor.uconnectmobile.MainActivity;
import com.torlelor.uconnectmobile.OffBoardActivity;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.SplashScreen;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The car link job, from the launcher screen to the on-board screen and back, with the car box at
 * the far end of the Bluetooth link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCarLink.class)
public class CarLinkTest {
    private Application app;
    private CarBox car;

    @Before
    public void host() throws Exception {
        app = RuntimeEnvironment.getApplication();
        car = CarHost.plugIn(app);
        CarHost.onBoardBefore(app);
    }

    /**
     * Runs the app from the screen (null: the launcher), following the screens it opens, for the
     * given app time or until a screen of the given class is in front.
     */
    private Activity run(Activity current, int seconds, Class<? extends Activity> until) throws Exception {
        if (current == null) {
            current = Robolectric.buildActivity(SplashScreen.class).setup().get();
        }
        ShadowApplication shadowApp = shadowOf(app);
        for (int i = 0; i < seconds * 10 && !current.getClass().equals(until); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // the link to the car runs in real time
            Thread.sleep(10);
            CarHost.startServices(app);
            Intent next = shadowApp.getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        return current;
    }

    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE && v.getAlpha() > 0) {
            if (v instanceof TextView) {
                out.append(((TextView) v).getText()).append('\n');
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    @Test
    public void theAppGoesOnBoardWithTheCarAndOffBoardWhileTheKeyIsOff() throws Exception {
        // a handshake the car refuses leaves the app off-board, trying again
        car.setRefusing(true);
        Activity screen = run(null, 12, null);
        assertEquals(MainActivity.class, screen.getClass());
        assertFalse(DraleLixControl.getInstance().isConnected());

        // the next try passes: on board, with the car's source (FM: frequency and station) and volume
        car.setRefusing(false);
        screen = run(screen, 60, OnBoardActivity.class);
        assertEquals(OnBoardActivity.class, screen.getClass());
        // the connect sequence asks for the volume 2 s after connecting, then the tuner
        for (int i = 0; i < 20 && (DraleLixControl.getInstance().getAudioVolume() < 0 || !texts(screen.getWindow().getDecorView()).contains("NEWS 24")); i++) {
            run(screen, 1, null);
        }
        String shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("101.50 MHz") && shown.contains("NEWS 24"));
        assertEquals(12, DraleLixControl.getInstance().getAudioVolume());
        // the volume knob in the car: the on-board screen shows the new volume
        for (int i = 0; i < 4 && texts(screen.findViewById(R.id.volume_toast)).trim().isEmpty(); i++) {
            car.press("audioVolumeUp");
            for (int j = 0; j < 5 && texts(screen.findViewById(R.id.volume_toast)).trim().isEmpty(); j++) {
                run(screen, 1, null);
            }
        }
        byte[] carVolume = car.get("audioVolume");
        assertEquals(String.valueOf(carVolume[1]), texts(screen.findViewById(R.id.volume_toast)).trim());

        // key off: the car is unreachable, the app says so and goes off-board
        CarHost.keyOff(app);
        screen = run(screen, 60, OffBoardActivity.class);
        assertEquals(OffBoardActivity.class, screen.getClass());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.bt_unavailable_dialog_title)));
        assertFalse(DraleLixControl.getInstance().isConnected());

        // key on: the phone links with the car again and the app goes back on board
        CarHost.keyOn(app);
        screen = run(screen, 60, OnBoardActivity.class);
        assertEquals(OnBoardActivity.class, screen.getClass());
    }
}
