/*
 * Drives the on-board My car screen against a local dealer locator server with sample workshops,
 * checking what the screen shows and the intents it starts. setUp starts the server on the port of
 * the app's configured dealer locator URL, prepares the on-board state, seeds the service values
 * and opens My car, and tearDown stops the server. One test runs the workshop finder: call, add
 * contact and directions. The other reads the warning dictionary and the assistance numbers picked
 * by the SIM country. Results are read from the data URI of the next started activity or from the
 * shown views.
 */
package com.torlelor.uconnectmobile.settings;

import static com.torlelor.uconnectmobile.carservice.JobTestSupport.await;
import static com.torlelor.uconnectmobile.carservice.JobTestSupport.shown;
import static com.torlelor.uconnectmobile.carservice.JobTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelor.localservers.DealerLocatorServer;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.car.CarHost;
import com.torlelor.uconnectmobile.carservice.JobTestSupport;
import com.torlelor.uconnectmobile.toolbox.StorageProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** On-board My car: service values, workshop finder (call, add contact, directions), dictionary, assistance numbers. */
@RunWith(RobolectricTestRunner.class)
public class MyCarOnBoardTest {

    /**
     * JUnit builds a new test instance for each test, so each test has its own server, started in
     * setUp and stopped in tearDown.
     */
    private final DealerLocatorServer server = DealerLocatorServer.withSampleWorkshops();
    private OnBoardActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.start(Uri.parse(app.getString(R.string.dealer_locator_base_url)).getPort());
        CarHost.onBoardBefore(app);
        // These values are written before the activity is created; 1500 and 30 are what the first
        // test expects to see as "1,500 km / 30 days".
        StorageProvider.carInfoStorage().setInt("KEY_DISTANCE_TO_SERVICE", 1500);
        StorageProvider.carInfoStorage().setInt("KEY_DAYS_TO_SERVICE", 30);
        activity = Robolectric.setupActivity(OnBoardActivity.class);
        activity.navigateTo(MyCarFragment.class);
        // Runs pending main-looper work so the My car screen is in place before a test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void findsWorkshopsThenCallsSavesAndLocatesTheShownOne() {
        assertEquals("1,500 km / 30 days", text(R.id.my_car_section_value));
        // The SIM country and the phone's position are set before the finder is tapped. The pager
        // gets its adapter later, so the test awaits it before counting the five sample workshops.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("it");
        JobTestSupport.placePhoneAt(45.0677, 7.6825);
        tap(activity, R.id.ic_find_ws);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.workshop_pager);
        await(() -> pager.getAdapter() != null);
        assertEquals(5, pager.getAdapter().getCount());

        // With the pager still on its first page, call and add contact act on the first sample
        // workshop.
        tap(activity, R.id.ws_ic_call);
        assertEquals("tel:+39011000001", shadowOf(activity).getNextStartedActivity().getDataString());

        tap(activity, R.id.ws_ic_add);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_add));
        assertEquals("Officina Centro", JobTestSupport.savedCompany(activity));

        // Moves to the second workshop. Directions go through a dialog whose left action leads to
        // a geo intent, and the looper is idled so that intent is started before it is read.
        pager.setCurrentItem(1);
        tap(activity, R.id.ws_ic_locate);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_action));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("geo:45.086000,7.690000?q=45.086000,7.690000", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void showsTheWarningDictionaryAndCallsTheNumbersOfTheSimCountry() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        // My car is left and opened again after the SIM country changes, before the assistance
        // numbers are read.
        activity.navigateTo(HomeFragment.class);
        activity.navigateTo(MyCarFragment.class);

        tap(activity, R.id.ic_dictionary);
        ViewGroup dictionary = (ViewGroup) activity.findViewById(R.id.warning_list);
        assertEquals(6, dictionary.getChildCount());
        // The fourth of the six dictionary entries opens the detail of the tyre pressure warning.
        tap(dictionary.getChildAt(3));
        assertTrue(shown(activity, R.id.main_content) instanceof WarningDetailFragment);
        assertEquals("Tyre pressure", text(R.id.warning_detail_title));

        activity.navigateTo(MyCarFragment.class);
        tap(activity, R.id.ic_road_assistance);
        assertTrue(text(R.id.my_car_road_in), text(R.id.my_car_road_in).contains("Germany"));
        tap(activity, R.id.my_car_road_in);
        assertEquals("tel:08000000001", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.navigateTo(MyCarFragment.class);
        tap(activity, R.id.ic_call_customer_service);
        tap(activity, R.id.my_car_call);
        assertEquals("tel:+390000000000", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
