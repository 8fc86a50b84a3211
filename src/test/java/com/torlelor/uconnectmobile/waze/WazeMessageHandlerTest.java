/*
 * Hands WazeMessageHandler SDK messages built by hand and checks which listener calls they become.
 * Each message carries its type's ordinal in what and its values in a Bundle. The listener records
 * each call as a line of text in calls, so one list comparison checks which callbacks ran, with
 * what arguments and in what order.
 */
package com.torlelor.uconnectmobile.waze;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sdk.navigation.waze.WazeClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WazeMessageHandlerTest {

    private final List<String> calls = new ArrayList<>();

    private final WazeListener listener = new WazeListener() {
        public void onInstructionChanged(int instruction) { calls.add("instruction " + instruction); }
        public void onInstructionExitChanged(String exit) { calls.add("exit " + exit); }
        public void onDirectionSideChanged(boolean onLeft) { calls.add("left " + onLeft); }
        public void onDistanceChanged(String distance) { calls.add("distance " + distance); }
        public void onConnectionChanged(boolean connected) { calls.add("connected " + connected); }
        public void onEtaChanged(String eta) { calls.add("eta " + eta); }
    };

    private static Message message(WazeClient.MessageType type, String key, String value) {
        // The handler tells message types apart by what, set here to the type's ordinal. Target is
        // null because the test calls handleMessage directly.
        Message msg = Message.obtain(null, type.ordinal());
        Bundle data = new Bundle();
        data.putString(key, value);
        msg.setData(data);
        return msg;
    }

    @Test
    public void turnsSdkMessagesIntoListenerCalls() {
        WazeMessageHandler handler = new WazeMessageHandler(listener);
        handler.handleMessage(message(WazeClient.MessageType.Waze_Message_CONNECTION_STATUS, "STATUS", "TRUE"));
        handler.handleMessage(message(WazeClient.MessageType.Waze_Message_INSTRUCTION, "INSTRUCTION",
                String.valueOf(WazeClient.Instruction.ROUNDABOUT_EXIT.ordinal())));
        handler.handleMessage(message(WazeClient.MessageType.Waze_Message_ETA, "ETA_MINUTES", "12"));
        // A LEFT_LANE value of "yes" must reach the listener as false.
        handler.handleMessage(message(WazeClient.MessageType.Waze_Message_DIRECTION_SIDE, "LEFT_LANE", "yes"));
        Message distance = message(WazeClient.MessageType.Waze_Message_DISTANCE, "DISTANCE_DISPLAY", "1.2 km");
        // The distance message also carries meters, but only the display text reaches the
        // listener.
        distance.getData().putString("DISTANCE_METERS", "1200");
        handler.handleMessage(distance);

        // Five messages give exactly five calls, in order. "instruction 9" means the
        // ROUNDABOUT_EXIT ordinal passes through as 9, which the next assertion treats as a
        // roundabout instruction.
        assertEquals(List.of("connected true", "instruction 9", "eta 12", "left false", "distance 1.2 km"), calls);
        assertEquals(true, WazeInstructionIcons.isRoundaboutInstruction(9));
    }
}
