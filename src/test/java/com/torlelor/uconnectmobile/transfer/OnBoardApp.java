package com.torlelor.uconnectmobile.transfer;

import static com.torlelor.uconnectmobile.car.CarHost.texts;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torlelor.carbox.CarBox;
import com.torlelor.uconnectmobile.SplashScreen;
import com.torlelor.uconnectmobile.car.CarHost;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.settings.HomeFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app from its launcher screen with the car box behind the Bluetooth link (tests run with the
 * ShadowCarLink shadow): app time, the screens it opens, the fragments shown.
 */
public final class OnBoardApp {
    public final Application app = RuntimeEnvironment.getApplication();
    public final CarBox car;
    public Activity screen;
    /** The intents the app started for other apps. */
    public final List<Intent> outside = new ArrayList<>();
    private long switched;

    public OnBoardApp() throws Exception {
        car = CarHost.plugIn(app);
        CarHost.onBoardBefore(app);
    }

    /** Installs an app with a launcher activity (its package name + ".Main") on the phone. */
    public ComponentName install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        return main;
    }

    /** Starts the app at its launcher screen. */
    public OnBoardApp launch() {
        screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        return this;
    }

    /**
     * Launches the app and runs it until the home screen shows the car's first values (FM) and has
     * stayed in front for 2 s (the splash's timer and the car link may each open it).
     */
    public OnBoardApp home() throws Exception {
        launch();
        expect("on board", () -> DraleLixControl.getInstance().isConnected() && SystemClock.uptimeMillis() - switched > 2000
                && texts(fragment(HomeFragment.class).getView()).contains("101.50 MHz"));
        return this;
    }

    /** Lets the app run for the given tenths of a second, following the screens it opens. */
    public OnBoardApp run(int tenths) throws Exception {
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // the link to the car runs in real time
            Thread.sleep(25);
            CarHost.startServices(app);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                switched = SystemClock.uptimeMillis();
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } else if (next != null) {
                outside.add(next);
            }
        }
        return this;
    }

    public OnBoardApp click(View v) throws Exception {
        assertTrue(v.performClick());
        return run(3);
    }

    /** Runs the app until the condition holds (at most 20 s of app time), else fails. */
    public void expect(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not there yet
            }
            run(1);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    public <T extends Fragment> T fragment(Class<T> type) {
        return CarHost.fragment(screen, type);
    }

    /** A view of a fragment that is shown. */
    public View view(Class<? extends Fragment> type, int id) {
        return fragment(type).getView().findViewById(id);
    }
}
