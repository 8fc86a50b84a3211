package com.torlelor.uconnectmobile.waze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.car.CarHost;
import com.torlelor.uconnectmobile.car.ShadowCarLink;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.listeners.CanSignalHandler;
import com.torlelor.uconnectmobile.settings.HomeFragment;
import com.torlelor.uconnectmobile.transfer.OnBoardApp;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import sdk.navigation.waze.WazeClient;

/**
 * Waze on the home screen: the tile starts navigation in the installed Waze app, the guidance the
 * app sends back (ETA, distance, instruction icon, roundabout exit) shows on the tile, a second tap
 * shows the navigation, and the low-fuel popup searches for fuel in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCarLink.class, qualifiers = "land")
public class WazeOnBoardTest {
    private OnBoardApp app;

    /** Waze, as the host, sends a guidance value through the Messenger the app handed it. */
    private void guidance(WazeClient.MessageType type, String key, String value) throws Exception {
        Field field = WazeClient.class.getDeclaredField("messenger");
        field.setAccessible(true);
        Message message = Message.obtain(null, type.ordinal());
        Bundle data = new Bundle();
        data.putString(key, value);
        message.setData(data);
        ((Messenger) field.get(WazeClient.getInstance())).send(message);
        app.run(1);
    }

    private View tile(int id) {
        return app.view(HomeFragment.class, R.id.waze_view).findViewById(id);
    }

    /** Taps the tile and answers OK to the prompt; the Waze intent it starts. */
    private Intent openFromTile() throws Exception {
        app.outside.clear();
        app.click(tile(R.id.waze_root));
        Dialog prompt = ShadowDialog.getLatestDialog();
        app.click(CarHost.withText(prompt.getWindow().getDecorView(), app.app.getString(R.string.message_ok)));
        assertEquals(1, app.outside.size());
        return app.outside.get(0);
    }

    @Test
    public void navigationStartsInWazeAndItsGuidanceShowsOnTheHomeScreen() throws Exception {
        app = new OnBoardApp();
        ComponentName main = app.install("com.waze");

        app.home();
        assertTrue(tile(R.id.waze_offline).isShown());
        assertEquals(View.GONE, tile(R.id.waze_download).getVisibility());

        // the tile starts navigation: Waze opens, connected
        assertEquals(main, openFromTile().getComponent());
        assertTrue(WazeManager.getInstance().isConnected());
        assertTrue(tile(R.id.waze_offline).isShown());

        // Waze's guidance on the tile
        guidance(WazeClient.MessageType.Waze_Message_ETA, "ETA_MINUTES", "75");
        guidance(WazeClient.MessageType.Waze_Message_DISTANCE, "DISTANCE_DISPLAY", "1.2 km");
        guidance(WazeClient.MessageType.Waze_Message_INSTRUCTION, "INSTRUCTION", String.valueOf(WazeClient.Instruction.ROUNDABOUT_EXIT.ordinal()));
        guidance(WazeClient.MessageType.Waze_Message_INSTRUCTION_EXIT, "INSTRUCTION_EXIT", "3");
        assertTrue(tile(R.id.waze_online).isShown());
        assertEquals(View.INVISIBLE, tile(R.id.waze_offline).getVisibility());
        assertEquals("1:15h", ((TextView) tile(R.id.waze_eta_text)).getText().toString());
        assertEquals("1.2 km", ((TextView) tile(R.id.waze_distance_text)).getText().toString());
        assertEquals("3", ((TextView) tile(R.id.waze_direction_exit)).getText().toString());
        assertTrue(tile(R.id.waze_direction_exit).isShown());
        assertEquals(R.drawable.d_roundabout, shadowOf(((ImageView) tile(R.id.waze_direction_icon)).getDrawable()).getCreatedFromResId());
        guidance(WazeClient.MessageType.Waze_Message_INSTRUCTION, "INSTRUCTION", String.valueOf(WazeClient.Instruction.TURN_LEFT.ordinal()));
        assertEquals(R.drawable.d_left, shadowOf(((ImageView) tile(R.id.waze_direction_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, tile(R.id.waze_direction_exit).getVisibility());

        // a second tap shows the navigation in Waze
        assertEquals(main, openFromTile().getComponent());

        // low fuel: the popup's button searches for fuel in Waze
        app.outside.clear();
        CanSignalHandler can = DraleLixControl.getInstance().canSignalHandler;
        can.onSignalValue(256, 4);
        // each value is handled on its own thread, in no order: samples count once the key cycle is on
        for (int i = 0; i < 100 && can.outsideKey; i++) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 3; i++) {
            can.onSignalValue(266, 12);
            Thread.sleep(50);
        }
        app.expect("fuel popup", () -> {
            can.onSignalValue(256, 4);
            return ShadowDialog.getLatestDialog().findViewById(R.id.levels_title) != null;
        });
        Dialog popup = ShadowDialog.getLatestDialog();
        app.click(popup.findViewById(R.id.dialog_right_button));
        assertEquals(1, app.outside.size());
        assertEquals("com.waze", app.outside.get(0).getPackage());
        assertEquals("geo:0,0?q=" + android.net.Uri.encode(app.app.getString(R.string.waze_search_fuel)), app.outside.get(0).getDataString());

        // Waze closes: the tile goes back offline
        guidance(WazeClient.MessageType.Waze_Message_CONNECTION_STATUS, "STATUS", "false");
        assertTrue(tile(R.id.waze_offline).isShown());
    }
}
