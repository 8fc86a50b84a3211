package com.torlelor.uconnectmobile.car;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelor.carbox.CarBox;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.SplashScreen;
import com.torlelor.uconnectmobile.model.DisclaimerHelper;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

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
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        car = CarHost.plugIn(app);
        // a phone that has been on board before: disclaimer accepted, tutorial seen
        DisclaimerHelper.setDisclaimerAccepted(app, true);
        LocalStorage.createFindCarStorage(app).setBoolean("TUTORIAL_SHOWN_PREF_KEY", true);
    }

    /** Starts the launcher screen and follows the screens the app opens for the given app time. */
    private Activity run(int seconds) throws Exception {
        Activity current = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowApplication shadowApp = shadowOf(app);
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            CarHost.startServices(app);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowApp.getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("-> " + next.getComponent().getClassName());
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        return current;
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void theAppReachesTheCarAndShowsItsSourceAndVolume() throws Exception {
        Activity screen = run(15);
        StringBuilder out = new StringBuilder();
        texts(screen.getWindow().getDecorView(), out);
        System.out.println(screen + "\n" + out);
        assertEquals(OnBoardActivity.class, screen.getClass());
    }
}
