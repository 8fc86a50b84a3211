package com.torlelor.uconnectmobile.radio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.torlelor.carbox.CarBox;
import com.torlelor.uconnectmobile.MainActivity;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.SplashScreen;
import com.torlelor.uconnectmobile.car.CarHost;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app from its launcher screen with the car box behind the Bluetooth link (run with the
 * ShadowCarLink shadow), as the radio and audio tests drive it: app time, screens, the car's values.
 */
final class OnBoardRun {
    final Application app = RuntimeEnvironment.getApplication();
    final CarBox car;
    Activity screen;
    /** The open activities, the one in front last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    OnBoardRun() throws Exception {
        // each start of the app is a new process on a phone: the link of an earlier test in this
        // JVM goes first (CarHost then drops its link objects)
        DraleLixControl earlier = ReflectionHelpers.getStaticField(DraleLixControl.class, "instance");
        if (earlier != null) {
            earlier.getDralelixDevice().disconnect();
        }
        car = CarHost.plugIn(app);
        CarHost.onBoardBefore(app);
        stack.add(Robolectric.buildActivity(SplashScreen.class).setup());
        screen = stack.get(0).get();
    }

    /** Lets the app run for the given tenths of a second, following the screens it opens. */
    OnBoardRun run(int tenths) throws Exception {
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // the link to the car runs in real time: app time may run ahead, not far
            Thread.sleep(50);
            CarHost.startServices(app);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
            }
        }
        return this;
    }

    /**
     * Opens an activity as the system does with its flags: clear top brings an open one of its
     * class back to the front (single top: with the intent, else anew), single top hands the
     * intent to the one in front; other intents open a new one.
     */
    private void open(Intent next) throws Exception {
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        int at = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass() == type) {
                at = i;
            }
        }
        boolean singleTop = (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && at >= 0) {
            while (stack.size() > at + (singleTop ? 1 : 0)) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
            }
        }
        if (singleTop && stack.size() > 0 && stack.get(stack.size() - 1).get().getClass() == type) {
            stack.get(stack.size() - 1).newIntent(next);
        } else {
            stack.add(Robolectric.buildActivity(type, next).setup());
        }
        screen = stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the app until it is on board with the car: the splash gone, the on-board screen in
     * front (from the on-board / off-board choice, if that comes up, as the driver would).
     */
    void onBoard() throws Exception {
        assertTrue(where(), until(() -> {
            if (screen instanceof MainActivity && DraleLixControl.getInstance().isConnected()) {
                screen.findViewById(R.id.button_on_board).performClick();
            }
            return stack.get(0).get().isFinishing() && screen instanceof OnBoardActivity && DraleLixControl.getInstance().isConnected();
        }));
    }

    /** Clicks a view and lets the app and the car answer. */
    OnBoardRun click(View v) throws Exception {
        v.performClick();
        return run(3);
    }

    /**
     * Runs the app until the condition holds, for at most 40 s of app time (the link writes its
     * commands at its own pace, in real time); true if it came to hold.
     */
    boolean until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            try {
                if (condition.getAsBoolean()) {
                    return true;
                }
            } catch (RuntimeException e) {
                // not there yet
            }
            run(1);
        }
        return condition.getAsBoolean();
    }

    <T extends Fragment> T fragment(Class<T> type) {
        return CarHost.fragment(screen, type);
    }

    /** Where the app is: screen, fragments, link (for failure messages). */
    String where() {
        return screen.getClass().getSimpleName() + " " + (screen instanceof FragmentActivity ? ((FragmentActivity) screen).getSupportFragmentManager().getFragments() : "")
                + " connected=" + DraleLixControl.getInstance().isConnected() + " linked=" + car.isLinked();
    }

    /** A number value of the car (one, two or four bytes, signed). */
    int carValue(String property) {
        return CarHost.value(car, property);
    }
}
