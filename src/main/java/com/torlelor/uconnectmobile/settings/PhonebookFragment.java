/*
 * Shows a phonebook screen with two pages in a view flipper: an alphabetical contact list with
 * section headers, and a recent-calls list, both filled from the shared ContactCallLogObserver
 * singleton. onCreateView wires the activity's two menu buttons, the list listeners and the
 * adapters. It then either shows a progress bar until the observer finishes loading or fills the
 * saved page at once. The observer later calls onContactsLoaded and onCallLogsLoaded, which
 * rebuild the adapters. selectTab switches pages: it requests the needed read permission once per
 * instance, flips the page, loads that page lazily on first display and saves the choice in a
 * static field and in LocalStorage. While the contact list is dragged or flung, an overlay shows
 * the current first letter, and a countdown timer hides it two seconds after the last scroll
 * event.
 */
package com.torlelor.uconnectmobile.settings;

import android.Manifest;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.adapters.PhonebookAdapter;
import com.torlelor.uconnectmobile.adapters.RecentCallsAdapter;
import com.torlelor.uconnectmobile.contacts.CallLogEntry;
import com.torlelor.uconnectmobile.contacts.Contact;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.ContactCallLogObserver;
import com.torlelor.uconnectmobile.toolbox.DisplayGate;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;
import com.torlelor.uconnectmobile.view.FastListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This fragment handles the phonebook view (search view and recents)
 * On this view should be possibility to view contact details and alphabetical search, and recent
 * calls list
 */
public class PhonebookFragment extends NavigableFragment implements View.OnClickListener,
        ContactCallLogObserver.ContactsListener, ContactCallLogObserver.CallLogListener {
    /**
     * Preserve the selected tab even after the fragment is removed by the system.
     * New instances of the fragment will be set to the last known selection.
     */
    private static int selectedTab;

    private FastListView contactsList;
    private FastListView recentsList;

    private RecentCallsAdapter recentsAdapter;

    private ProgressBar loadingIndicator;
    private ViewFlipper viewFlipper;

    /**
     * Restarted on every user scroll event, so the letter overlay hides two seconds after
     * scrolling stops.
     */
    private LetterTimer letterTimer;

    /**
     * Set by showPage the first time each page is displayed, so the initial fill happens once per
     * fragment instance; later refreshes arrive through the observer callbacks.
     */
    private boolean recentsLoaded;
    private boolean contactsLoaded;

    /**
     * Tab-selection dialog opened by the first menu button; kept so onDestroyView can dismiss it
     * if it is still showing.
     */
    private Dialog dialog;

    /**
     * Position in the contacts list of each section letter
     */
    private HashMap<String, Integer> letterPositions = new HashMap<>();

    /**
     * Number for dialSelected to dial; an empty value makes it open the phone pad instead.
     */
    private String selectedNumber = "";
    private PhonebookAdapter contactsAdapter = new PhonebookAdapter();
    private TextView letterOverlay = null;
    /**
     * True only while the user drags or flings the contact list, so onScroll ignores scroll events
     * that happen while the list is idle, such as those from setSelection.
     */
    private boolean scrolling = false;

    /**
     * Each read permission is requested at most once per fragment instance, even though selectTab
     * runs from several lifecycle methods.
     */
    private boolean callLogPermissionAsked = false;
    private boolean contactsPermissionAsked = false;

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            default: break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_phonebook, container, false);

        contactsList = (FastListView) view.findViewById(R.id.phonebook_search_list);
        recentsList = (FastListView) view.findViewById(R.id.recent_search_list);

        loadingIndicator = (ProgressBar) view.findViewById(R.id.loader);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.phonebook_search_view_flipper);

        letterOverlay = (TextView) view.findViewById(R.id.toast_phonebook_char);

        ((OnBoardActivity) getActivity()).setSecondMenuVisible(true);
        ((OnBoardActivity) getActivity()).setSecondButtonIcon(R.drawable.phone_composition);
        ((OnBoardActivity) getActivity()).setSecondButtonListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dialing from the composition button only goes ahead when DisplayGate
                        // allows it; otherwise a single-button message is shown and nothing is
                        // dialed.
                        if (DisplayGate.isSafeToDisplay()) {
                            // Clearing the number makes dialSelected open an empty phone pad.
                            PhonebookFragment.this.selectedNumber = "";
                            dialSelected();
                        } else {
                            AppDialogs.showSingleButtonMessage(getActivity(),
                                    getString(R.string.action_not_allowed_driving),
                                    getString(R.string.message_cancel), null);
                        }
                    }
                }
        );

        // Restores the last tab from persistent storage; selectTab writes the same key, so the
        // choice survives even when the static field has been reset with the process.
        LocalStorage storage = new LocalStorage(getContext(),"CURRENT_PHONE_STORAGE");
        PhonebookFragment.selectedTab = storage.getInt("CURRENT_PHONE_SELECTION", 0);

        ((OnBoardActivity) getActivity()).setFirstMenuVisible(true);
        ((OnBoardActivity) getActivity()).setFirstButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first listener only closes the dialog, the second switches to the contacts
                // page and the third to the recents page.
                dialog = AppDialogs.showPhonebookSearchSelection(
                        getActivity(), PhonebookFragment.selectedTab * 2,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                selectTab(0);
                                dialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                selectTab(1);
                                dialog.dismiss();
                            }
                        });

                dialog.show();
            }

        });

        // Two-second countdown; the one-second tick interval has no effect because onTick does
        // nothing.
        letterTimer = new LetterTimer(2 * 1000, 1000);

        contactsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the touch-scroll and fling states count as scrolling; the idle state clears
                // the flag.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING ||
                        scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    scrolling = true;
                } else {
                    scrolling = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if (scrolling) {
                    // Walks forward from the first visible row until one contact row has been
                    // passed, which leaves position one beyond it. Example: a section header at 5
                    // and a contact at 6 end the loop with position 7, and the item at 7 supplies
                    // the letter.
                    int position = contactsList.getFirstVisiblePosition();
                    int visibleContacts = 1;


                    while (visibleContacts > 0 && position < contactsList
                            .getAdapter().getCount()) {
                        if (contactsList.getAdapter().getItem(
                                position) instanceof PhonebookAdapter.ContactItem)
                            visibleContacts--;

                        ++position;

                    }

                    // The bound check skips the overlay when the walk ran past the end of the
                    // list.
                    if (position >= 0 && position < contactsList.getCount()) {
                        String first = "";

                        if (contactsList.getAdapter().getItem(
                                position) instanceof PhonebookAdapter.SectionItem)
                            first = ((PhonebookAdapter.SectionItem) contactsList
                                    .getAdapter().getItem(position)).title.substring(0, 1);
                        else
                            first = ((PhonebookAdapter.ContactItem) contactsList
                                    .getAdapter().getItem(position)).name.substring(0, 1);

                        // Digits and first characters that are not letters or digits all map to
                        // the single '#' bucket, the same bucket reloadContacts uses for section
                        // titles.
                        Pattern pattern = Pattern.compile("[0-9]");
                        if (!Character.isLetterOrDigit(first.charAt(0)) ||
                                pattern.matcher(first).matches())
                            first = "#";


                        showLetter(first, true);

                        // Cancelling before starting restarts the countdown, so the overlay stays
                        // visible while scrolling continues.
                        letterTimer.cancel();
                        letterTimer.start();
                    }

                }
            }
        });

        contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Section headers do nothing when clicked; only contact rows open the details
                // screen.
                if (contactsList.getAdapter().getItem(
                        position) instanceof PhonebookAdapter.ContactItem) {
                    PhonebookAdapter.ContactItem item = (PhonebookAdapter.ContactItem) contactsList
                            .getAdapter().getItem(position);

                    if (letterTimer != null)
                        letterTimer.cancel();

                    ContactDetailsFragment cdf = new ContactDetailsFragment();

                    cdf.setContact(item);

                    getNavigator().navigateTo(cdf);
                }
            }
        });

        recentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only call-log entries react; the entry's number is dialed directly, or the phone
                // pad opens if that number is empty.
                if (recentsList.getAdapter().getItem(
                        position) instanceof CallLogEntry) {
                    CallLogEntry cle = (CallLogEntry) recentsList.getAdapter()
                            .getItem(position);
                    PhonebookFragment.this.selectedNumber = cle.getNumber();
                    dialSelected();
                }
            }
        });

        viewFlipper.setInAnimation(this.getContext(), android.R.anim.fade_in);
        viewFlipper.setOutAnimation(this.getContext(), android.R.anim.fade_out);
        recentsAdapter = new RecentCallsAdapter(this.getContext(), new ArrayList<>());

        // While the observer has not finished loading, the progress bar stays up until
        // onContactsLoaded or onCallLogsLoaded arrives; otherwise the saved tab's data is filled
        // at once.
        if (PhonebookFragment.selectedTab == 0) {
            if (ContactCallLogObserver.getInstance().getLoadStatus()
                    != AsyncTask.Status.FINISHED)
                setLoading(true);
            else
                reloadContacts();
        } else {
            if (ContactCallLogObserver.getInstance().getLoadStatus()
                    != AsyncTask.Status.FINISHED)
                setLoading(true);
            else
                reloadRecents();
        }

        // onDestroyView unregisters both of these listeners again.
        ContactCallLogObserver.getInstance().setContactsListener(this);
        ContactCallLogObserver.getInstance().setCallLogListener(this);

        contactsList.setAdapter(contactsAdapter);
        recentsList.setAdapter(recentsAdapter);


        return view;
    }

    /**
     * Rebuilds the contact rows in the observer's order, adding a section header whenever the
     * first-letter bucket changes, so contacts must come grouped by bucket for each letter to get
     * one header. It then hides the progress bar and, if the arguments name a contact id, scrolls
     * to that contact.
     */
    private void reloadContacts(){
        ArrayList<PhonebookAdapter.ListItem> items = new ArrayList<>();

        // Positions are rebuilt from scratch on every reload, so letters from an earlier, longer
        // list do not remain.
        clearLetterPositions();

        String showId = null;
        if(getArguments() != null) {
            getArguments().getString("BUNDLE_KEY_CONTACT_NAME",
                    null);
            // Optional id of a contact to reveal; it is matched case-insensitively against each
            // contact id.
            showId = getArguments().getString(
                    "BUNDLE_KEY_CONTACT_ID", null);
        }
        int selected = 0;
        int i = 0;

        Pattern p = Pattern.compile("[0-9]");
        if(ContactCallLogObserver.getInstance().getContacts() != null) {
            String last = null;
            String first;
            for (Contact c : ContactCallLogObserver.getInstance().getContacts()) {
                // Upper-casing the first character makes 'anna' and 'Anna' share the single 'A'
                // section.
                first = c.getName().substring(0, 1).toUpperCase();
                if (!Character.isLetterOrDigit(first.charAt(0)) ||
                        p.matcher(first).matches())
                    first = "#";

                // A header is added only when the bucket differs from the previous contact's
                // bucket.
                if (!first.equals(last)) {
                    items.add(new PhonebookAdapter.SectionItem(first));
                    // Stores the list size after the header is added, which is the index of the
                    // first contact under that header. Example: the first header 'A' sits at index
                    // 0, so 'A' maps to 1.
                    letterPositions.put(first, items.size());
                }

                // When the contact matches, i is the index its ContactItem takes in the adapter,
                // which holds contacts only.
                if (showId != null && showId.equalsIgnoreCase(c.getId()))
                    selected = i;

                last = first;

                items.add(new PhonebookAdapter.ContactItem(c.getId(), c.getName(),
                        c.getRecentImage(),
                        c.getOrganization(),
                        c.getTelephoneNumbers()));

                ++i;
            }

            contactsAdapter.setItems(items);
            contactsAdapter.notifyDataSetChanged();

            // The spinner is only hidden when the observer returned a contact list; with a null
            // list the loading state stays as it was.
            setLoading(false);

            // 0 means no contact matched showId, or the first one did, which needs no scrolling.
            if (selected > 0 && selected < contactsAdapter.getCount()){
                final int target = selected;
                // Posting defers the jump to a later message on the main thread, after this reload
                // has finished, so setSelection works on the new rows.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        contactsList.setSelection(target);
                    }
                });
            }
        }

        // Re-applying the tab refreshes the flipper page and the menu icon after every reload.
        selectTab(selectedTab);
    }

    private void clearLetterPositions() {
    letterPositions.clear();

    }

    /**
     * Returns early unless isResumedState reports true. A non-empty number is dialed directly; a
     * null or empty one opens the phone pad with that text.
     */
    private void dialSelected() {
        if (!this.isResumedState())
            return;

        if (this.selectedNumber != null && this.selectedNumber.length() > 0){
            AppDialogs.dialPhoneNumber(getActivity(), this.selectedNumber);
        } else {
            AppDialogs.showPhonePadWithText(getActivity(), this.selectedNumber);
        }
    }

    /**
     * Gives the recents adapter the observer's current call log, redraws it, then re-applies the
     * saved tab.
     */
    public void reloadRecents() {
        ContactCallLogObserver.getInstance().getCallLogs();

        recentsAdapter.setCalls(ContactCallLogObserver.getInstance()
                .getCallLogs());
        recentsAdapter.notifyDataSetChanged();

        selectTab(selectedTab);
    }

    @Override
    public void onDestroyView() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        // Unregisters both listeners set in onCreateView.
        ContactCallLogObserver.getInstance().setContactsListener(null);
        ContactCallLogObserver.getInstance().setCallLogListener(null);

        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 10 is the contacts request and 8 the call-log request, both issued by selectTab.
        // When the permission is granted, the observer is told its data changed, and the spinner
        // shows until the matching loaded callback rebuilds the page.
        if (requestCode == 10) {
            if (PermissionChecker.checkSelfPermission(this.getActivity(),
                    Manifest.permission.READ_CONTACTS) == PermissionChecker.PERMISSION_GRANTED) {

                ContactCallLogObserver.getInstance().onChange(true,
                        ContactsContract.Contacts.CONTENT_URI);
                setLoading(true);
            }
        } else if (requestCode == 8){
            if (PermissionChecker.checkSelfPermission(this.getActivity(),
                    Manifest.permission.READ_CALL_LOG) == PermissionChecker.PERMISSION_GRANTED) {
                ContactCallLogObserver.getInstance().onChange(true,
                        CallLog.Calls.CONTENT_URI);
                setLoading(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks the observer to treat contacts as changed on every resume, then re-applies the
        // saved tab.
        ContactCallLogObserver.getInstance().onChange(true, ContactsContract.Contacts.CONTENT_URI);
        selectTab(selectedTab);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the saved tab once the view exists; this can start the first lazy load and a
        // permission request.
        selectTab(selectedTab);
    }

    @Override
    public void onCallLogsLoaded() {
        reloadRecents();
    }

    @Override
    public void onContactsLoaded() {
        reloadContacts();
    }

    public void selectTab(int id) {
        // Id 0 selects contacts; any other id selects recents.
        if (id == 0) {
            if (!contactsPermissionAsked &&
                    PermissionChecker
                    .checkSelfPermission(this.getActivity(),
                            Manifest.permission.READ_CONTACTS) != PermissionChecker.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this.getActivity(),
                        new String[] { Manifest.permission.READ_CONTACTS }, 10);
                this.contactsPermissionAsked = true;
            }

            ((OnBoardActivity) getActivity()).setFirstButtonIcon(R.drawable.phone_phonebook);
            PhonebookFragment.selectedTab = 0;
            showPage("SEARCH_CONTACTS");
        } else {
            if (!callLogPermissionAsked &&
                    PermissionChecker
                    .checkSelfPermission(this.getActivity(),
                            Manifest.permission.READ_CALL_LOG) != PermissionChecker.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this.getActivity(),
                        new String[] { Manifest.permission.READ_CALL_LOG }, 8);
                this.callLogPermissionAsked = true;
            }

            PhonebookFragment.selectedTab = 1;
            ((OnBoardActivity) getActivity()).setFirstButtonIcon(R.drawable.phone_recents);
            showPage("VIEW_RECENT");
        }

        // Persists the selection so the next onCreateView restores it.
        LocalStorage storage = new LocalStorage(getContext(),"CURRENT_PHONE_STORAGE");
        storage.setInt("CURRENT_PHONE_SELECTION", PhonebookFragment.selectedTab);
    }

    /**
     * The list pages and the progress bar are shown one at a time, never both.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            viewFlipper.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.VISIBLE);
        } else {
            viewFlipper.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Names other than the two cases do nothing. Each flag is set before loading, so the selectTab
     * call made inside the reload does not load the same page a second time.
     */
    private void showPage(String pageName) {
        switch(pageName){
            case "SEARCH_CONTACTS":
                viewFlipper.setDisplayedChild(0);
                if (!contactsLoaded) {
                    contactsLoaded = true;
                    reloadContacts();
                }
                break;
            case "VIEW_RECENT":
                viewFlipper.setDisplayedChild(1);
                if (!recentsLoaded) {
                    recentsLoaded = true;
                    reloadRecents();
                }
                break;
        }
    }

    /**
     * Hides the letter overlay when the countdown ends; ticks are ignored.
     */
    private class LetterTimer extends CountDownTimer {

        public LetterTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            showLetter("", false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

    }

    /**
     * Turns digits and symbols into '#'. Null or empty text is passed through unchanged, which is
     * how onFinish clears the overlay. Does nothing until onCreateView has found the overlay view.
     */
    public void showLetter(String letter, boolean show) {
        if (letterOverlay != null) {
            if (letter != null && letter.length() > 0) {
                Pattern p = Pattern.compile("[0-9]");
                if (!Character.isLetterOrDigit(letter.charAt(0)) ||
                        p.matcher(letter).matches())
                    letter = "#";
            }

            letterOverlay.setText(letter);

            if (show) {
                letterOverlay
                .setVisibility(View.VISIBLE);
            } else {
                letterOverlay.setVisibility(View.GONE);
            }
        }
    }
}
