/*
 * Runs the workshop search of My car against a local dealer-locator server that serves sample
 * workshops. The Geocoder's name lookup is answered by JobTestSupport.PlacesGeocoder. The list
 * waits on the server's answer through await, and the range and location options change what the
 * list shows. A row leads to the details page, with contact saving and directions. Two further
 * tests drive CarWorkshopMapFragment directly: one delivers workshops before its map is ready, the
 * other shows a workshop without coordinates and checks the toast after a range change.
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
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.torlelor.localservers.DealerLocatorServer;
import com.torlelor.uconnectmobile.MyCarActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.model.WorkshopInfo;
import com.torlelor.uconnectmobile.toolbox.VehicleSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Off-board workshops: list near the phone, range picker, another place through the Geocoder, details, map. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobTestSupport.PlacesGeocoder.class)
public class WorkshopSearchTest {

    /**
     * Built per test instance, started in setUp and stopped in tearDown, so each test gets its own
     * running server.
     */
    private final DealerLocatorServer server = DealerLocatorServer.withSampleWorkshops();
    private MyCarActivity activity;

    @Before
    public void setUp() throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.dealer_locator_base_url);
        // Listens on the port of the app's configured base URL, so the app's requests reach it.
        server.start(Uri.parse(base).getPort());
        activity = Robolectric.setupActivity(MyCarActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ListView workshopList() {
        // Reads the list from whatever fragment is in content_frame. It throws
        // NullPointerException while a fragment without ws_list is shown.
        return (ListView) shown(activity, R.id.content_frame).getView().findViewById(R.id.ws_list);
    }

    private List<String> names(int expected) {
        // Waits until the adapter exists and holds exactly the expected count, so a result of any
        // other size ends in await's 10 s AssertionError.
        await(() -> workshopList().getAdapter() != null && workshopList().getAdapter().getCount() == expected);
        ListAdapter adapter = workshopList().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((WorkshopInfo) adapter.getItem(i)).getCompanyName());
        }
        return names;
    }

    private void option(int id) {
        // Opens the options dialog from the shown list page, then taps one of its entries by id.
        tap(shown(activity, R.id.content_frame).getView().findViewById(R.id.ws_options));
        tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    @Test
    public void findsWorkshopsAroundThePhoneThenAroundAChosenPlace() {
        JobTestSupport.placePhoneAt(45.0677, 7.6825);
        tap(activity, R.id.ic_find_ws);
        // Names come in the order the adapter holds them.
        assertEquals(List.of("Officina Centro", "Garage Dora", "Autoservizi Lingotto"), names(3));

        option(R.id.op_change_range);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.distance_picker)).setValue(1);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(10, VehicleSettings.newInstance().getDistanceValue());
        assertEquals("Carrozzeria Moncalieri", names(4).get(3));

        option(R.id.op_change_location);
        assertTrue(shown(activity, R.id.content_frame) instanceof LocationSearchFragment);
        ((EditText) activity.findViewById(R.id.location_input)).setText("Milano");
        // Advances the main looper 600 ms so delayed work posted by the text entry can run. The
        // geocoder shadow matches the text by its milan prefix, ignoring case.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView places = (ListView) activity.findViewById(R.id.location_list);
        await(() -> places.getAdapter().getCount() == 1);
        // The place label joins the geocoder result's two address lines with a comma.
        assertEquals("Milano, Lombardia", places.getAdapter().getItem(0));
        places.performItemClick(null, 0, 0);
        // Picking the place replaces the list with the one workshop served near it.
        assertEquals(List.of("Autofficina Milano Nord"), names(1));

        // a finger on the row opens the workshop's details
        Rect row = new Rect();
        workshopList().getGlobalVisibleRect(row);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.centerX(), row.centerY(), 0));
        }
        // One second of looper time lets the click and the fragment change go through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(activity, R.id.content_frame) instanceof WorkshopDetailsFragment);
        assertEquals("Autofficina Milano Nord", ((TextView) activity.findViewById(R.id.ws_company)).getText().toString());
        tap(activity, R.id.ws_add_contact);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_add));
        // savedCompany reads the company field from the contacts batch the details page recorded.
        assertEquals("Autofficina Milano Nord", JobTestSupport.savedCompany(activity));
        tap(activity, R.id.ws_path);
        Intent directions = shadowOf(activity).getNextStartedActivity();
        // Directions use a geo URI with the workshop's coordinates at six decimals, both as the
        // point and as the query.
        assertEquals("geo:45.499000,9.222000?q=45.499000,9.222000", directions.getDataString());

        activity.onBackPressed();
        tap(activity, R.id.ws_map);
        // Back from the details returns to the list, whose map button opens the map screen with
        // the map fragment as its child.
        CarWorkshopMapFragment map = (CarWorkshopMapFragment) shown(activity, R.id.content_frame);
        SupportMapFragment mapView = (SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.ws_map);
        shadowOf(Looper.getMainLooper()).idle();
        LatLng target = mapView.getMap().getCameraPosition().target;
        // The camera is centred on the single listed workshop.
        assertEquals(45.499, target.latitude, 1e-6);
        assertEquals(9.222, target.longitude, 1e-6);
    }

    @Test
    public void workshopsThatArriveBeforeTheMapIsReadyAreDrawnOnIt() {
        activity.navigateTo(CarWorkshopMapFragment.class);
        // Runs main-looper tasks one at a time and stops as soon as the fragment is in the
        // container, so the map is not yet ready when the results arrive.
        while (!(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CarWorkshopMapFragment)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        CarWorkshopMapFragment map = (CarWorkshopMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        WorkshopInfo found = new WorkshopInfo();
        found.setCompanyName("Officina Centro");
        found.setLatitude(45.0677);
        found.setLongitude(7.6825);
        // Results are delivered straight to the fragment's success callback, not through the
        // server.
        map.onSuccess(new ArrayList<>(List.of(found)));

        SupportMapFragment mapView = (SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.ws_map);
        // Idling lets the map become ready; the earlier results must still be drawn, so the camera
        // ends on that workshop.
        shadowOf(Looper.getMainLooper()).idle();
        LatLng target = mapView.getMap().getCameraPosition().target;
        assertEquals(45.0677, target.latitude, 1e-6);
        assertEquals(7.6825, target.longitude, 1e-6);
    }

    @Test
    public void theMapWithoutAPositionSaysSoWhenTheRangeChanges() {
        // This workshop has a name but no coordinates, and this test sets no phone position.
        WorkshopInfo shown = new WorkshopInfo();
        shown.setCompanyName("Officina Centro");
        Bundle args = new Bundle();
        args.putSerializable("WORKSHOPS", new ArrayList<>(List.of(shown)));
        // The workshops reach the map through the WORKSHOPS argument as a serializable list.
        activity.navigateTo(CarWorkshopMapFragment.class, args);
        shadowOf(Looper.getMainLooper()).idle();

        tap(activity, R.id.ws_settings);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.op_change_range));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        // After the range change is confirmed, the latest toast must be the no-location message.
        assertEquals(activity.getString(R.string.message_no_location), ShadowToast.getTextOfLatestToast());
    }
}
