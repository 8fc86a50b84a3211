/*
 * Stand-in for the Waze navigation SDK client (sdk.navigation.waze.WazeClient), which no registry
 * serves. The Waze app is the host program and is not rebuilt: this client opens the installed
 * app (package com.waze) with a destination search and answers through the Messenger the caller
 * hands in, as the SDK does (msg.what = MessageType ordinal, values as strings in the data
 * Bundle). Guidance (ETA, instruction, distance) comes only from the host, so none is sent here.
 */
package sdk.navigation.waze;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import navigation.sdk.info.NavigationInfo;

public class WazeClient implements NavigationInfo {

    public enum MessageType {
        Waze_Message_CONNECTION_STATUS,
        Waze_Message_ETA,
        Waze_Message_INSTRUCTION,
        Waze_Message_DISTANCE,
        Waze_Message_DIRECTION_SIDE,
        Waze_Message_INSTRUCTION_EXIT
    }

    private static final String HOST_PACKAGE = "com.waze";

    private static WazeClient instance;

    private Context context;
    private Messenger messenger;
    private PendingIntent returnIntent;
    private boolean connected;

    public static synchronized WazeClient getInstance() {
        if (instance == null) {
            instance = new WazeClient();
        }
        return instance;
    }

    /**
     * Opens the host with the destination (empty: just the app) and reports CONNECTION_STATUS
     * "true", or "false" when the host is not installed. returnIntent is how the host leads the
     * user back; the two options the app leaves at -1 have no use here.
     */
    public void connect(Context context, Messenger messenger, PendingIntent returnIntent,
            int option1, int option2, String destination) {
        this.context = context.getApplicationContext();
        this.messenger = messenger;
        this.returnIntent = returnIntent;
        connected = open(destination);
        sendStatus(connected);
    }

    /**
     * The host's version name, or null when it is not installed.
     */
    public String getWazeVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(HOST_PACKAGE, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void search(String destination) {
        if (connected) {
            open(destination);
        }
    }

    public void showNavigation() {
        if (connected) {
            open(null);
        }
    }

    /**
     * Reports CONNECTION_STATUS "false" once, then forgets the caller.
     */
    public void disconnect() {
        if (connected) {
            connected = false;
            sendStatus(false);
        }
        messenger = null;
        returnIntent = null;
    }

    private boolean open(String destination) {
        if (context == null) {
            return false;
        }
        Intent intent;
        if (destination != null && destination.length() > 0) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(destination)));
            intent.setPackage(HOST_PACKAGE);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(HOST_PACKAGE);
            if (intent == null) {
                return false;
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private void sendStatus(boolean status) {
        if (messenger == null) {
            return;
        }
        Message message = Message.obtain(null, MessageType.Waze_Message_CONNECTION_STATUS.ordinal());
        Bundle data = new Bundle();
        data.putString("STATUS", String.valueOf(status));
        message.setData(data);
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            messenger = null;
        }
    }
}
