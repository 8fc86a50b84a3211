/*
 * Receives the SDK's messages on its looper and maps msg.what to a WazeClient.MessageType by
 * ordinal. It reads that type's string values from the message bundle, converts them where needed
 * and forwards each one to the weakly held WazeListener. Every message is logged; a type the
 * switch does not list produces no callback.
 */
package com.torlelor.uconnectmobile.waze;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torlelor.uconnectmobile.support.AppLogger;

import java.lang.ref.WeakReference;

import sdk.navigation.waze.WazeClient;

public class WazeMessageHandler extends Handler {
    /**
     * A weak reference, so this handler does not by itself keep the listener reachable.
     */
    private WeakReference<WazeListener> listener;

    public WazeMessageHandler(WazeListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        AppLogger.logDebug("WazeMessageHandler", "Received message: " + msg);

        int msgKey = msg.what;
        // msg.what is used as an ordinal: for example, a what of 2 selects the third MessageType
        // constant.
        WazeClient.MessageType messageKey = WazeClient.MessageType.values()[msgKey];

        Bundle bundle;

        switch (messageKey) {
            case Waze_Message_CONNECTION_STATUS:
                 bundle = msg.getData();
                // Boolean.valueOf yields true only for "true", ignoring case; any other text, or a
                // missing key giving null, yields false.
                boolean connectionStatus = Boolean.valueOf(bundle.getString("STATUS"));
                AppLogger.logDebug("WazeMessageHandler", "Status: " + connectionStatus);
                listener.get().onConnectionChanged(connectionStatus);
                break;
            case Waze_Message_ETA:
                bundle = msg.getData();
                String eta = bundle.getString("ETA_MINUTES");
                AppLogger.logDebug("WazeMessageHandler", "Eta_Minutes: " + eta);
                listener.get().onEtaChanged(eta);
                break;
            case Waze_Message_INSTRUCTION:
                bundle = msg.getData();
                String instruction = bundle.getString("INSTRUCTION");
                // The instruction arrives as text and is parsed into the integer code that
                // listeners compare with instruction ordinals.
                int instructionValue = Integer.valueOf(instruction);
                AppLogger.logDebug("WazeMessageHandler", "Instruction: " + instruction);
                listener.get().onInstructionChanged(instructionValue);
                break;
            case Waze_Message_DISTANCE:
                bundle = msg.getData();
                String distance = bundle.getString("DISTANCE_METERS");
                // Both the meter count and the display text are read, but only the display text is
                // forwarded.
                String distanceDisplay = bundle.getString("DISTANCE_DISPLAY");
                AppLogger.logDebug("WazeMessageHandler", "Distance MSG: " + distance + " Meters");
                AppLogger.logDebug("WazeMessageHandler", "Distance MSG DISPLAY: " + distanceDisplay);
                listener.get().onDistanceChanged(distanceDisplay);
                break;
            case Waze_Message_DIRECTION_SIDE:
                bundle = msg.getData();
                // Parsed the same way as the connection status: only "true" means the left side.
                boolean leftLane = Boolean.valueOf(bundle.getString("LEFT_LANE"));
                AppLogger.logDebug("WazeMessageHandler", "Left Lane: " + leftLane);
                listener.get().onDirectionSideChanged(leftLane);
                break;
            case Waze_Message_INSTRUCTION_EXIT:
                bundle = msg.getData();
                String instructionExit = bundle.getString("INSTRUCTION_EXIT");
                AppLogger.logDebug("WazeMessageHandler", "INSTRUCTION EXIT MSG: " + instructionExit);
                listener.get().onInstructionExitChanged(instructionExit);
                break;
        }
    }
}
