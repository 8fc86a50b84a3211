/*
 * Feeds car values to the CAN signal handler directly and waits until its worker threads have
 * written them to the car storages. It then opens the My car screen and checks how the stored
 * values, the levels page, the warning-light list and the assistance dialer show them. The SIM
 * country is set before the screen is built, and the dialed numbers are checked against it. Every
 * page is reached by a tap that idles the main looper, so fragment transactions have finished
 * before each lookup.
 */
package com.torlelor.uconnectmobile.carservice;

import static com.torlelor.uconnectmobile.carservice.JobTestSupport.tap;

import static com.torlelor.uconnectmobile.carservice.JobTestSupport.await;
import static com.torlelor.uconnectmobile.carservice.JobTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torlelor.uconnectmobile.MyCarActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.listeners.CanSignalHandler;
import com.torlelor.uconnectmobile.toolbox.StorageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Off-board My car: car values as the CAN handler stores them, the warning-light dictionary, numbers by SIM country. */
@RunWith(RobolectricTestRunner.class)
public class MyCarOffBoardTest {

    /**
     * Looks up the id under the given root and casts it to TextView; a missing id throws
     * NullPointerException and a non-text view throws ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCarValuesWarningLightsAndTheAssistanceNumbersOfTheSimCountry() throws Exception {
        // Attached as on connection: with the shipped box settings it subscribes nothing (the CAN id mask is in the
        // hidden layer). The values below are the ones DraleLixControl hands on once unmasked; stored at the next key-on.
        CanSignalHandler can = DraleLixControl.getInstance().canSignalHandler;
        can.attach(DraleLixControl.getInstance());
        // This send is not waited on. The loop below polls outsideKey for at most 100 × 10 ms = 1
        // s, and goes on without failing if it never clears.
        can.onSignalValue(256, 4);
        // each value is handled on its own thread, in no order: samples count once the key cycle is on
        for (int i = 0; i < 100 && can.outsideKey; i++) {
            Thread.sleep(10);
        }
        // Each entry is a signal id and a value. The values 12345, 321, 1500, 30, 12 and 90 are
        // the ones the screens below display, and the 20 ms pause spaces out the handler's
        // threads.
        int[][] signals = {{16134, 12345}, {16132, 321}, {7427, 1500}, {7424, 30}, {266, 12}, {266, 12}, {266, 12}, {16640, 90}};
        for (int[] s : signals) {
            can.onSignalValue(s[0], s[1]);
            Thread.sleep(20);
        }
        // Each poll sends the opening pair again, since values are stored at the next key-on.
        // Polling ends once fuel reads 12 and days-to-service reads 30, or fails after await's 10
        // s.
        await(() -> {
            can.onSignalValue(256, 4);
            return StorageProvider.carLevelsStorage().getFloat("KEY_FUEL_VALUE", -1) == 12
                    && StorageProvider.carInfoStorage().getInt("KEY_DAYS_TO_SERVICE", -1) == 30;
        });
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("gb");

        MyCarActivity activity = Robolectric.setupActivity(MyCarActivity.class);
        // Values are formatted with a thousands separator, so 12345 shows as 12,345 km.
        assertEquals("12,345 km", text(activity.findViewById(R.id.content_frame), R.id.car_info_total_km));
        assertEquals("321 km", text(activity.findViewById(R.id.content_frame), R.id.car_info_rem_km));
        // The service reminder joins distance and day count: 1500 and 30 give 1,500 km/30 days.
        assertEquals("1,500 km/30 days", text(activity.findViewById(R.id.content_frame), R.id.car_info_service_reminder));

        tap(activity, R.id.ws_levels);
        View levels = shown(activity, R.id.content_frame).getView();
        assertEquals("90.0 °C", text(levels, R.id.level_temperature));
        // With fuel stored at 12, the fuel warning icon is visible.
        assertEquals(View.VISIBLE, levels.findViewById(R.id.ic_fuel_level_warning).getVisibility());
        assertEquals(activity.getString(R.string.my_car_level_fuel), text(levels, R.id.level_fuel_label));

        activity.onBackPressed();
        tap(activity, R.id.ws_warnings);
        ListView warnings = (ListView) activity.findViewById(R.id.warning_list);
        // The dictionary lists six lights; position 5, the last, opens the fuel-reserve detail.
        assertEquals(6, warnings.getAdapter().getCount());
        warnings.performItemClick(null, 5, 5);
        View detail = shown(activity, R.id.content_frame).getView();
        assertEquals("Fuel reserve", text(detail, R.id.warning_title));
        ViewGroup rows = detail.findViewById(R.id.warning_info);
        // Child 0 of the detail rows is the section heading and child 1 is its text.
        assertEquals("WHAT IT MEANS:", text(rows.getChildAt(0), R.id.warning_section_description));
        assertEquals("The fuel is running low.", text(rows.getChildAt(1), R.id.warning_section_description));

        tap(activity, R.id.ic_road_assistance);
        assertTrue(shown(activity, R.id.content_frame) instanceof CarAssistanceFragment);
        tap(activity, R.id.road_assist_out);
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        tap(call.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The road-assistance number follows the gb SIM country set above; ACTION_DIAL only fills
        // the dialer and places no call.
        assertEquals("tel:+440000000001", dial.getDataString());

        tap(activity, R.id.ic_call_customer_service);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The extra idle lets the dialog's posted work run before the started activity is read.
        // The customer-service number here does not carry the gb prefix.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:+390000000000", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
