/*
 * Checks through Robolectric that storing login data in the LoginDataInterface singleton arms an
 * exact wakeup alarm aimed at RefreshTokenAlarmReceiver, and that reset clears the stored session.
 * Before each test, setUp registers the application context and resets the singleton, so alarm and
 * token state from one test cannot leak into the next. The shadow alarm manager is then read back
 * to inspect what was scheduled.
 */
package com.selledor.ecodrive.ServiceHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.selledor.ecodrive.taskscheduler.RefreshTokenAlarmReceiver;
import com.selledor.ecodrive.utils.ApplicationContextProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** A stored login arms the token refresh for when the token starts expiring (10 minutes before its end). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginDataInterfaceTest {

    /**
     * Robolectric shadow of the system AlarmManager; it records scheduled alarms so the tests can
     * read their type, trigger time and PendingIntent.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // Set before the singleton is touched, so code that reaches the application context
        // through ApplicationContextProvider finds the Robolectric application.
        ApplicationContextProvider.setContext(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The singleton outlives each test; without this reset a session stored by one test would
        // still be present in the next.
        LoginDataInterface.getInstance().reset();
    }

    /**
     * Wall-clock time in whole seconds, the unit in which expiry times are passed to
     * setDataAndScheduleRefresh.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void loginSchedulesTheRefreshAlarmBeforeExpiry() {
        // Cleared first, so the later assertion shows that scheduling sets the flag back to true.
        LoginDataInterface.getInstance().setRefreshAvailable(false);
        LoginDataInterface.getInstance().setDataAndScheduleRefresh("A", "R", "E", now() + 3600, "user", null);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger time is in milliseconds, so it is divided by 1000 to match now(). Example:
        // expiry at now+3600 minus the 600-second lead gives about 3000, and the 5 s window
        // absorbs the time spent between the call and this check.
        long inSeconds = alarm.getTriggerAtMs() / 1000 - now();
        assertTrue("refresh in " + inSeconds + " s", inSeconds >= 2995 && inSeconds <= 3000);
        // The PendingIntent's saved Intent shows which receiver the alarm fires and its alarm-type
        // extra; the -1 default makes a missing extra fail the equality.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RefreshTokenAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(RefreshTokenAlarmReceiver.ALARM_TYPE_REFRESH, fired.getIntExtra(RefreshTokenAlarmReceiver.KEY_ALARM_TYPE, -1));
        assertTrue(LoginDataInterface.getInstance().isRefreshAvailable());
        assertEquals("R", LoginDataInterface.getInstance().getRefreshToken());
    }

    @Test
    public void aTokenAlreadyExpiringIsRefreshedAtOnceAndResetForgetsTheSession() {
        // An expiry only 60 seconds ahead is already inside the 10-minute lead, so the stored
        // alarm expiration reads 0 and the alarm is set to fire within a second of now.
        LoginDataInterface.getInstance().setDataAndScheduleRefresh("A", "R", "E", now() + 60, "user", "code");
        assertEquals(0, LoginDataInterface.getInstance().getAlarmExpiration());
        assertTrue(alarms.getNextScheduledAlarm().getTriggerAtMs() <= System.currentTimeMillis() + 1000);

        // reset drops the access token and the authorization code stored above, so both getters
        // return null.
        LoginDataInterface.getInstance().reset();
        assertNull(LoginDataInterface.getInstance().getAccessToken());
        assertNull(LoginDataInterface.getInstance().getAuthorizationCode());
    }
}
