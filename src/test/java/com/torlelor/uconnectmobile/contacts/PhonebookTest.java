/*
 * Drives the phonebook screen against the in-memory providers installed in setUp. Each test adds
 * contacts or calls, opens the screen through openPhonebook, then reads rows straight from the
 * list adapters, clicks views or sends touch events, and checks the dial intents the activity
 * starts. idle advances the main looper by one second and returns the fragment now shown, and the
 * tests call it after each action whose effect arrives through the looper. The flows covered are
 * the contacts and recents tabs, provider updates, contact details, fast scrolling, returning from
 * details and the dial pad.
 */
package com.torlelor.uconnectmobile.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.car.CarHost;
import com.torlelor.uconnectmobile.settings.ContactDetailsFragment;
import com.torlelor.uconnectmobile.settings.PhonebookFragment;
import com.torlelor.uconnectmobile.view.FastListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PhonebookTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PhoneProviders providers;
    private OnBoardActivity activity;

    @Before
    public void setUp() {
        // All three read permissions are granted, because the provider throws a SecurityException
        // on any query without them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CALENDAR);
        // The observer's loads run on the calling thread; their results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CarHost.onBoardBefore(app);
        // The provider is installed before any test opens the activity, so the first load already
        // finds it.
        providers = PhoneProviders.install();
    }

    private Fragment openPhonebook() {
        activity = Robolectric.setupActivity(OnBoardActivity.class);
        activity.navigateTo(PhonebookFragment.class);
        return idle();
    }

    /**
     * One second of main-looper time covers the reloads and delayed UI work that the tests wait
     * for.
     */
    private Fragment idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private FastListView list(int id) {
        return (FastListView) activity.findViewById(id);
    }

    private String rowText(FastListView list, int position, int textId) {
        // Builds the row view straight from the adapter, so rows off screen can be checked too.
        View row = list.getAdapter().getView(position, null, list.getWrappedList());
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    @Test
    public void contactsTabShowsSectionsAndFollowsTheProvider() {
        providers.contact("Bea", "+39 333 3", Phone.TYPE_MOBILE);
        providers.contact("aldo", "+39 011 2", Phone.TYPE_WORK);
        providers.contact("Anna", "+39 011 1", Phone.TYPE_HOME);
        providers.contact("112 Help", "112", Phone.TYPE_OTHER);
        // A contact with no numbers: the count of 5 after one more contact is added shows that it
        // is not listed.
        providers.contact("No number");
        openPhonebook();
        FastListView contacts = list(R.id.phonebook_search_list);
        // The rows sort ignoring case: "112 Help" under #, then aldo, Anna and Bea, which puts
        // aldo at position 1 and Anna at position 2.
        assertEquals("[#, A, B]", Arrays.toString(((SectionIndexer) contacts.getAdapter()).getSections()));
        assertEquals("aldo", rowText(contacts, 1, R.id.contact_row_name));
        View header = contacts.getAdapter().getHeaderView(2, null, contacts.getWrappedList());
        assertEquals("A", ((TextView) header.findViewById(R.id.contact_section)).getText().toString());
        // "aldo" and "Anna" sit under one "A" header.
        assertEquals(contacts.getAdapter().getHeaderId(1), contacts.getAdapter().getHeaderId(2));

        // The insert notifies the provider's observers, and idle lets the list reload without
        // reopening the screen.
        providers.contact("Carla", "+39 02 4", Phone.TYPE_HOME);
        idle();
        assertEquals(5, contacts.getAdapter().getCount());
        assertEquals("Carla", rowText(contacts, 4, R.id.contact_row_name));
    }

    @Test
    public void recentsTabNamesKnownCallersAndIsKept() {
        long now = System.currentTimeMillis();
        providers.contact("Bea", "+39 333 3", Phone.TYPE_MOBILE);
        // The unknown number is called two hours ago and the known one one hour ago; Bea is
        // expected first, so the list shows the newest call first.
        providers.call("+39 999", CallLog.Calls.MISSED_TYPE, now - 7200000);
        providers.call("+39 333 3", CallLog.Calls.INCOMING_TYPE, now - 3600000);
        openPhonebook();
        activity.findViewById(R.id.menu_first_button).performClick();
        // The first menu button opens a dialog whose recent holder switches the flipper to child
        // 1, the recents list.
        ShadowDialog.getLatestDialog().findViewById(R.id.phonebook_search_recent_holder).performClick();
        idle();
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.phonebook_search_view_flipper)).getDisplayedChild());
        FastListView recents = list(R.id.recent_search_list);
        assertEquals("Bea", rowText(recents, 0, R.id.recent_contact_name));
        assertEquals("+39 999", rowText(recents, 1, R.id.recent_contact_name));
        recents.getWrappedList().performItemClick(null, 1, 1);
        assertEquals("tel:+39 999", shadowOf(activity).getNextStartedActivity().getDataString());

        // After the screen is recreated, the flipper is expected on recents again, so the chosen
        // tab outlives the activity.
        activity.finish();
        openPhonebook();
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.phonebook_search_view_flipper)).getDisplayedChild());
    }

    @Test
    public void recentsShowTheNumberWhenNoContactsProviderAnswers() {
        // Resetting the resolver drops every registered provider; only the call log and calendar
        // authorities are registered again, so contact lookups find no provider.
        ShadowContentResolver.reset();
        PhoneProviders callLogOnly = Robolectric.buildContentProvider(PhoneProviders.class).create(CallLog.AUTHORITY + ";" + CalendarContract.AUTHORITY).get();
        callLogOnly.call("+39 555", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis());
        openPhonebook();
        activity.findViewById(R.id.menu_first_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.phonebook_search_recent_holder).performClick();
        idle();
        assertEquals("+39 555", rowText(list(R.id.recent_search_list), 0, R.id.recent_contact_name));
    }

    @Test
    public void contactDetailsShowTheNumbersByTypeAndDialTheTappedOne() {
        // The numbers are given as home, work and mobile, and the row icons are expected in that
        // same order.
        providers.contact("Anna", "+39 011 1", Phone.TYPE_HOME, "+39 011 9", Phone.TYPE_WORK, "+39 333 1", Phone.TYPE_MOBILE);
        openPhonebook();
        list(R.id.phonebook_search_list).getWrappedList().performItemClick(null, 0, 0);
        assertTrue(idle() instanceof ContactDetailsFragment);
        ListView numbers = (ListView) activity.findViewById(R.id.contact_list);
        int[] icons = {R.drawable.phone_numero_casa, R.drawable.phone_numero_ufficio, R.drawable.phone_numero_smartphone};
        for (int i = 0; i < icons.length; i++) {
            View row = numbers.getAdapter().getView(i, null, numbers);
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.phone_contact_mobile_icon)).getDrawable()).getCreatedFromResId());
        }

        // Row 1 is the work number, which is expected as the target of an ACTION_DIAL intent.
        numbers.performItemClick(null, 1, 1);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+39 011 9", dial.getData().getSchemeSpecificPart());
    }

    private FastListView longList() {
        // Builds 52 contacts named "A 1" to "Z 2", two per letter, so the list is long enough to
        // scroll.
        for (char letter = 'A'; letter <= 'Z'; letter++)
            for (int i = 1; i <= 2; i++)
                providers.contact(letter + " " + i, "+39 " + letter + i, Phone.TYPE_MOBILE);
        openPhonebook();
        return list(R.id.phonebook_search_list);
    }

    @Test
    public void draggingTheContactsShowsTheLetterForAWhile() {
        ListView rows = longList().getWrappedList();
        long t = SystemClock.uptimeMillis();
        // Ten touch events, 20 ms apart, move the finger from y=180 up to y=0, starting with
        // ACTION_DOWN, which scrolls the list forward.
        for (int y = 180; y >= 0; y -= 20)
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 180 - y, y == 180 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
        TextView letter = (TextView) activity.findViewById(R.id.toast_phonebook_char);
        String next = rows.getAdapter().getItem(rows.getFirstVisiblePosition() + 1).toString();
        assertTrue(rows.getFirstVisiblePosition() > 0);
        assertEquals(View.VISIBLE, letter.getVisibility());
        // The letter overlay is expected to show the first character of the item after the first
        // visible one, and after release and three seconds it is expected to be hidden.
        assertEquals(next.substring(0, 1), letter.getText().toString());
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, letter.getVisibility());
    }

    @Test
    public void backFromDetailsScrollsTheListToTheContact() {
        FastListView contacts = longList();
        // Position 24 is "M 1": M is the thirteenth letter, with two rows per letter, so 12 * 2 =
        // 24.
        contacts.getWrappedList().performItemClick(null, 24, 24);
        idle();
        activity.findViewById(R.id.back_button).performClick();
        idle();
        // The list is looked up again because returning from details builds a new view.
        contacts = list(R.id.phonebook_search_list);
        assertEquals("M 1", contacts.getAdapter().getItem(contacts.getFirstVisiblePosition()).toString());
    }

    @Test
    public void dialPadCallsTheTypedNumber() {
        openPhonebook();
        activity.findViewById(R.id.menu_second_button).performClick();
        idle();
        Dialog pad = ShadowDialog.getLatestDialog();
        // A long press on 0 enters "+". The digits 3 and 9 follow, and the expected number "+39"
        // shows that C removes the star typed just before it.
        pad.findViewById(R.id.phone_number_btn_0_plus).performLongClick();
        for (int key : new int[]{R.id.phone_number_btn_3, R.id.phone_number_btn_9, R.id.phone_number_btn_star, R.id.phone_number_btn_C})
            pad.findViewById(key).performClick();
        idle();
        pad.findViewById(R.id.phone_number_call_btn).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+39", dial.getData().getSchemeSpecificPart());
        // Calling is expected to start ACTION_DIAL and to close the pad.
        assertFalse(pad.isShowing());
    }
}
