/*
 * Short-lived service that only brings OnBoardActivity to the front: on creation it starts the
 * activity with task and top-of-stack flags and then stops itself. Binding is not supported, so
 * onBind returns null.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.torlelor.uconnectmobile.OnBoardActivity;

public class PhoneCallService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        Intent dialogIntent = new Intent(PhoneCallService.this, OnBoardActivity.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
        // context rather than an activity.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
