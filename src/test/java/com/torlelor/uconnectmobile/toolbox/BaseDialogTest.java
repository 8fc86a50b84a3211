package com.torlelor.uconnectmobile.toolbox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.CarEvents;

import dralelix.sdk.core.events.ConnectionStatus.ConnectionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's dialogs follow the car while they are shown: the no-connection tutorial closes when
 * the car connects, the low-volume warning when the car leaves the phone's audio (source 9).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    @Test
    public void dialogsCloseOnConnectionAndOnAnotherSource() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog tutorial = AppDialogs.showNoConnectionTutorial(activity);
        VolumeDialog warning = new VolumeDialog(activity, R.style.OnBoard_Dialog_FullScreen);
        warning.show();

        CarEvents.send("AudioSource", (byte) 0, (byte) 9);
        CarEvents.connection(ConnectionState.CONNECTING);
        assertTrue(tutorial.isShowing() && warning.isShowing());

        CarEvents.send("AudioSource", (byte) 0, (byte) 6);
        assertFalse(warning.isShowing());
        assertTrue(tutorial.isShowing());

        CarEvents.connection(ConnectionState.CONNECTED);
        assertFalse(tutorial.isShowing());
    }
}
