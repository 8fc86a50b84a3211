/*
 * Keeps the application context in a static field and registers lifecycle callbacks that record
 * the last created and last resumed activity and whether an activity is currently in the
 * foreground. performLogout clears stored login data, cookies and the token-refresh alarm, then
 * finishes the last resumed activity and sets a flag. While that flag is set, each activity that
 * resumes finishes itself, until an activity is created without saved state. disposeApplication
 * clears cookies and cancels the alarm at most once. getContext returns null until onCreate has
 * run.
 */
package com.selledor.ecodrive.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.selledor.ecodrive.ServiceHandler.LoginDataInterface;
import com.selledor.ecodrive.securestore.CipherDBHandler;
import com.selledor.ecodrive.taskscheduler.RefreshTokenAlarmReceiver;

/**
 * Class for retaining the initial application context and for
 * registering a event listener for tracking the foreground/background state
 * of the application.
 */
public class ApplicationContextProvider extends Application {

    /**
     * Set on every resume and never cleared here, so it can refer to an activity that has since
     * been paused or finished; performLogout finishes whatever it holds.
     */
    public static Activity lastActivityResumed;
    /**
     * Turns false on any pause and true on the next resume, so during a switch between two
     * activities it is briefly false between the first one's pause and the second one's resume.
     */
    public static boolean ApplicationIsForeground = true;

    public static Class<?>  lastOpenedActivityClass;

    /**
     * Filled in onCreate; while it is still null, Configuration falls back to an activity taken
     * from the session.
     */
    private static Context sContext;

    /**
     * True from the moment performLogout finishes an activity until an activity is created with a
     * null savedInstanceState.
     */
    private static boolean isPerformingLogout=false;

    /**
     * Life cycle listener of the application.
     */
    public static final Application.ActivityLifecycleCallbacks applicationEventListener = new Application.ActivityLifecycleCallbacks()
    {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
            MessageUtility.inlineDebug("ACTIVITY", "CREATED: " + activity.getClass().getName());
            lastOpenedActivityClass = activity.getClass();
            // A freshly launched activity (not one restored from the back stack) ends a logout.
            if (savedInstanceState == null) {
                isPerformingLogout = false;
            }
        }

        @Override
        public void onActivityStarted(Activity activity)
        {

            MessageUtility.inlineDebug("ACTIVITY", "STARTED: " + activity.getClass().getName());
        }

        @Override
        public void onActivityResumed(Activity resumedActivity)
        {
            MessageUtility.inlineDebug("ACTIVITY", "RESUMED: " + resumedActivity.getClass().getName());
            ApplicationIsForeground = true;
            MessageUtility.inlineDebug("ACTIVITY", "Application is foreground");
            lastActivityResumed = resumedActivity;


                    // While a logout is in progress, each activity that comes to the front
                    // finishes as soon as it resumes, so the back stack unwinds one activity at a
                    // time. The flag is reset when a new activity is freshly created.
                    if (isPerformingLogout) {
                        MessageUtility.inlineDebug("LOGOUT", "FINISH ON " + resumedActivity.getClass().toString());
                        // Finishing this activity brings the one beneath it to the front, whose
                        // resume reaches this branch again; a three-deep stack therefore closes in
                        // three successive resumes.
                        resumedActivity.finish();
                    }

        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            MessageUtility.inlineDebug("ACTIVITY", "PAUSED:" + activity.getClass().getName());
            ApplicationIsForeground = false;
            MessageUtility.inlineDebug("ACTIVITY", "Application is background");
        }

        @Override
        public void onActivityStopped(Activity activity)
        {
            MessageUtility.inlineDebug("ACTIVITY", "STOPPED: " + activity.getClass().getName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {

        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            MessageUtility.inlineDebug("ACTIVITY", "DESTROYED:" + activity.getClass().getName());
        }
    };

    /**
     * Set by the first disposeApplication call and never reset in this class, so later calls only
     * log the flag.
     */
    public static boolean isDisposed;

    public static void disposeApplication()
    {

        MessageUtility.inlineDebug("ACTIVITY", "isDisposed flag is " + isDisposed);
        if (!isDisposed)
        {
            MessageUtility.inlineDebug("ACTIVITY", "Disposing application...");

            MessageUtility.inlineDebug("ACTIVITY", "Dispose : Deleting cookies...");
            // Creates the legacy cookie sync manager with the context stored in onCreate before
            // every cookie is removed.
            CookieSyncManager.createInstance(ApplicationContextProvider.getContext());
            CookieManager.getInstance().removeAllCookie();

            // Unlike clearDataForLogout, this cancels the pending alarm without disabling alarms.
            RefreshTokenAlarmReceiver.cancelRefreshTokenAlarm();

            isDisposed = true;
        }

    }

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores the application context rather than this instance, so static code anywhere can
        // reach a context through getContext.
        ApplicationContextProvider.setContext(getApplicationContext());
        // Registered once for the process; from then on the callbacks run for every activity of
        // the app.
        registerActivityLifecycleCallbacks(applicationEventListener);
    }

    public static void performLogout() {
        // Data is cleared on every call, even while a logout is already unwinding; only the
        // finishing step is guarded.
        clearDataForLogout();
        // When no activity has resumed yet, data is cleared but nothing is finished and the flag
        // stays false.
        if (!isPerformingLogout)
            if (lastActivityResumed != null) {
                MessageUtility.inlineDebug("LOGOUT", "START PERFORMING LOGOUT FINISH ON " + lastActivityResumed.getClass().toString());
                isPerformingLogout = true;
                lastActivityResumed.finish();
            }
    }

    /**
     * Clears the in-memory login data, then the stored user in the cipher database, then all
     * cookies, and finally disables alarms before cancelling the pending refresh-token alarm.
     */
    public static void clearDataForLogout() {
        LoginDataInterface.getInstance().reset();
        LoginDataInterface.printLoginData("LOGIN");
        CipherDBHandler.getInstance().deleteUser();
        CipherDBHandler.getInstance().printDBSummaryLog("On Logout");
        MessageUtility.inlineDebug("ACTIVITY", "logout : deleting cookies...");
        CookieSyncManager.createInstance(ApplicationContextProvider.getContext());
        CookieManager.getInstance().removeAllCookie();
        RefreshTokenAlarmReceiver.setAlarmsEnabled(false);
        RefreshTokenAlarmReceiver.cancelRefreshTokenAlarm();
    }
}
