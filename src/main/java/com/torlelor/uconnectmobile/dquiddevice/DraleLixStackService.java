/*
 * Keeps the connection to the Dralelix device alive as an Android service. On creation it
 * registers for EVENT_CONNECTION, starts a connect and schedules connectRetryTask. A CONNECTED
 * event puts the service in the foreground with an ongoing notification and brings up the app UI,
 * and DISCONNECTED takes it out of the foreground again. Clients bind through LocalBinder to get
 * the instance, unbinding stops the service, and removing the task kills the whole process.
 * foregroundStarted makes sure startForeground runs at most once in each connected period.
 */
package com.torlelor.uconnectmobile.dquiddevice;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.ConnectionStatus;

import com.torlelor.uconnectmobile.MainActivity;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.bluetooth.BluetoothReceiver;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.waze.WazeManager;

public class DraleLixStackService extends Service implements EventListener<ConnectionStatus> {

	/**
	 * Created without a looper argument, so it uses the looper of the thread that constructs the
	 * service; it runs connectRetryTask.
	 */
	Handler handler = new Handler();
    /**
     * True between startForeground and stopForeground; guards against setting up the notification
     * again.
     */
    private boolean foregroundStarted;


    private void startForegroundNotification() {
        if (!foregroundStarted) {

            // Tapping the notification opens OnBoardActivity; NEW_TASK is needed because the
            // launch happens outside any activity.
            Intent notificationIntent = new Intent(UConnectApp.getAppContext(), OnBoardActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivities(UConnectApp.getAppContext(), 0, new Intent[] { notificationIntent }, 0);

            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.on_board);

            Context context = getApplicationContext();
            NotificationCompat.Builder notification = new NotificationCompat.Builder(context);

            notification.setSmallIcon(R.drawable.on_board_not);
            // Scaled to 128 by 128 pixels without filtering.
            notification.setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false));
            notification.setContentTitle("Panda Uconnect");
            notification.setContentText("");
            notification.setContentIntent(pendingIntent);
            notification.setOngoing(true);

            // From Android O, a notification must belong to a channel, so a high-importance
            // channel is created and assigned before building.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                String NOTIFICATION_CHANNEL_ID = "panda_channel_id";
                String CHANNEL_NAME = "Panda Uconnect";
                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_NAME, importance);
                notificationChannel.setDescription("Notification Channel "+CHANNEL_NAME);
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

                notificationManager.createNotificationChannel(notificationChannel);

                notification.setChannelId(NOTIFICATION_CHANNEL_ID);
            }

            // Promotes the service to the foreground, showing this ongoing notification under a
            // fixed id.
            startForeground(39871566, notification.build());

            foregroundStarted = true;
        }
    }

    /**
     * Hands out this same instance, so binding only works from within the same process.
     */
    public class LocalBinder extends android.os.Binder {
        public DraleLixStackService getService() {
            return DraleLixStackService.this;
        }
    }

    private IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.logDebug("DraleLixStackService", "onCreate");
        // The first retry runs 100 ms later, after the connect call below has already been made.
        scheduleConnect();
        // The listener is registered before connect so that the events the connect produces reach
        // onEvent.
        DraleLixControl.getInstance().getDralelixDevice().registerListener("EVENT_CONNECTION", this);
        DraleLixControl.getInstance().getDralelixDevice().connect();
        // Handles a device that is already connected at this point without waiting for an event;
        // the synchronized block checks the flag again before starting the foreground.
        if (!foregroundStarted && DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() == ConnectionStatus.ConnectionState.CONNECTED) {
            synchronized (this) {
                if (!foregroundStarted) {
                    startForegroundNotification();
                }
            }
            openApp("DraleLixStackService onCreate");
        }
    }

    @Override
    public void onDestroy() {
        // Pending retries are cancelled before disconnect so connectRetryTask cannot reconnect
        // afterwards.
        WazeManager.getInstance().release();
        handler.removeCallbacks(connectRetryTask);
        DraleLixControl.getInstance().disconnect();
        DraleLixControl.getInstance().getDralelixDevice().removeListener("EVENT_CONNECTION", this);
        if (foregroundStarted) stopForeground(true);
        foregroundStarted = false;
        UConnectApp.unregisterBtReceiver();
        super.onDestroy();
        AppLogger.logDebug("DraleLixStackService", "onDestroy");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        handler.removeCallbacks(connectRetryTask);
        DraleLixControl.getInstance().disconnect();
        if (foregroundStarted) stopForeground(true);
        foregroundStarted = false;
        stopSelf();
        // The process is killed 500 ms later, which gives stopSelf and the logging below time to
        // run first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(connectRetryTask);
                AppLogger.logDebug("DraleLixStackService", "calling System.exit");
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }, 500);
        super.onTaskRemoved(rootIntent);
        AppLogger.logDebug("DraleLixStackService", "onTaskRemoved");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system will not recreate this service after killing it;
        // onCreate and binding drive the work, not start intents.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the service when its clients unbind; returning false means onRebind will not be
        // called.
        stopSelf();
        return false;
    }

    /**
     * Reconnects through the device if one exists, otherwise through DraleLixControl. It reschedules
     * itself every 5 s only while still disconnected and BluetoothReceiver.isConnectedPersisted is
     * true. Otherwise retries stop until scheduleConnect runs again.
     */
    private Runnable connectRetryTask = new Runnable() {
        @Override
        public void run() {
            // the connect retry

            AppLogger.logDebug("DraleLixStackService", "retry connection");
            if (!DraleLixControl.getInstance().isConnected()) {
                if (DraleLixControl.getInstance().getDralelixDevice() != null) {
                    DraleLixControl.getInstance().getDralelixDevice().connect();
                } else {
                    DraleLixControl.getInstance().connect();
                }
            }
            // Removing the task before posting it again keeps at most one retry pending.
            handler.removeCallbacks(connectRetryTask);
            if (!DraleLixControl.getInstance().isConnected()
                    && BluetoothReceiver.isConnectedPersisted(DraleLixStackService.this)) {
                handler.postDelayed(connectRetryTask, 5000);
            }
        }
    };

    /**
     * Restarts the retry cycle by dropping any pending run and running again after 100 ms.
     */
    public void scheduleConnect() {
        handler.removeCallbacks(connectRetryTask);
        handler.postDelayed(connectRetryTask, 100);
    }

    @Override
    public void onEvent(Event<ConnectionStatus> event) {
        // States other than CONNECTED and DISCONNECTED are ignored.
        if (event.getValue().getState() == ConnectionStatus.ConnectionState.CONNECTED) {
            AppLogger.logDebug("DraleLixStackService", "onEventReceived CONNECTED");
            if (!foregroundStarted) {
                startForegroundNotification();
            }
            openApp("DraleLixStackService onEventReceived CONNECTED");
        } else if (event.getValue().getState() == ConnectionStatus.ConnectionState.DISCONNECTED) {
            AppLogger.logDebug("DraleLixStackService", "onEventReceived DISCONNECTED");
			// Passing true also removes the notification.
			if (foregroundStarted) stopForeground(true);
            foregroundStarted = false;
        }
    }

    private void openApp(String reason) {
        AppLogger.logDebug("DraleLixStackService", "openApp reason:"+reason);
        // If UConnectApp.currentActivity is set, OnBoardActivity is started from it; otherwise
        // MainActivity is started from the service context. CLEAR_TOP with SINGLE_TOP reuses an
        // instance already on the stack instead of adding a new one.
        Activity activity = UConnectApp.currentActivity;
        if (activity != null) {
            AppLogger.logDebug("DraleLixStackService", "launching OnBoard");
            UConnectApp.currentActivity.startActivity(new Intent(DraleLixStackService.this, OnBoardActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (activity == null) {
            AppLogger.logDebug("DraleLixStackService", "launching Main");
            startActivity(new Intent(DraleLixStackService.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }
}
