package com.torlelor.uconnectmobile.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.SplashScreen;
import com.torlelor.uconnectmobile.car.CarHost;
import com.torlelor.uconnectmobile.car.ShadowCarLink;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.settings.PhonebookFragment;
import com.torlelor.uconnectmobile.toolbox.DialerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;

/** The dial pad on board, with the car box behind the Bluetooth link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCarLink.class, qualifiers = "land")
public class DialPadDrivingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity screen;

    /** Runs the app for the given tenths of a second, following the screens it opens. */
    private void run(int tenths) throws Exception {
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
            CarHost.startServices(app);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName()))
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** The car reports its speed (its CAN data is decoded in the hidden layer, so it enters after the decode). */
    private void speed(int kmh) throws Exception {
        Method notify = DraleLixControl.class.getDeclaredMethod("notifyListeners", int.class, int.class, float.class);
        notify.setAccessible(true);
        DraleLixControl.getInstance().setVehicleSpeed(kmh);
        notify.invoke(DraleLixControl.getInstance(), 1537, 0, (float) kmh);
        run(3);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void drivingLocksTheDialPad() throws Exception {
        PhoneProviders.install();
        CarHost.plugIn(app);
        CarHost.onBoardBefore(app);
        screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // the link to the car comes up in real time
        for (int i = 0; i < 600 && !(screen instanceof OnBoardActivity && DraleLixControl.getInstance().isConnected()); i++)
            run(1);
        run(30);
        ((OnBoardActivity) screen).navigateTo(PhonebookFragment.class);
        run(3);

        // driving: the phone button shows the driving message instead of the pad
        speed(50);
        screen.findViewById(R.id.menu_second_button).performClick();
        run(3);
        assertEquals(app.getString(R.string.action_not_allowed_driving), message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        // parked the pad opens; when the car starts moving it is covered, and the message's button closes it
        speed(0);
        screen.findViewById(R.id.menu_second_button).performClick();
        run(3);
        Dialog pad = ShadowDialog.getLatestDialog();
        assertTrue(pad instanceof DialerDialog && pad.isShowing());
        speed(50);
        Dialog locked = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_action_not_allowed), message(locked));
        locked.findViewById(R.id.action_button).performClick();
        run(3);
        assertFalse(pad.isShowing() || locked.isShowing());
    }
}
