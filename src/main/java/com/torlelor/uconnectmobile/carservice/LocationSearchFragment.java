/*
 * Lets the user pick the location for the workshop search. As the user types a place name, a
 * GeocodeHandler looks it up on a background looper and the matches are listed; choosing one
 * writes its latitude and longitude into the fragment's arguments bundle. That bundle is then
 * passed to the workshop list or the workshop map, chosen by the "FROM_FRAGMENT" value read in
 * onCreateView. The HandlerThread is started in onCreateView and quit in onDestroyView, and
 * geocoding results return through onResult and are applied on the activity thread. When a saved
 * location exists, row 0 of the list is a "use my location" entry, so list rows and the addresses
 * list are offset by one.
 */
package com.torlelor.uconnectmobile.carservice;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.settings.NavigableFragment;
import com.torlelor.uconnectmobile.toolbox.GeocodeHandler;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchFragment extends NavigableFragment implements TextWatcher, GeocodeHandler.GeocodeCallback,
        AdapterView.OnItemClickListener {

    /**
     * Created once and then only cleared, so the ListView bound in onCreateView keeps showing this
     * same instance.
     */
    private ArrayAdapter<String> adapter;
    private GeocodeHandler geocodeHandler;
    private HandlerThread handlerThread;

    /**
     * Resets the list to contain only the optional "use my location" header. It does not notify
     * the adapter, so each caller must call notifyDataSetChanged or add rows and notify
     * afterwards.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new ArrayAdapter<>(getActivity(), R.layout.layout_address, new ArrayList<String>());
        } else {
            adapter.clear();
        }
        if (hasSavedLocation()) {
            adapter.add(getString(R.string.message_use_my_location));
        }
    }

    private boolean hasSavedLocation() {
        // -1 is the sentinel for "no location": both coordinates must differ from it for the
        // header row to appear.
        return getArguments().getDouble("LOCATION_LATITUDE", -1) != -1
                && getArguments().getDouble("LOCATION_LONGITUDE", -1) != -1;
    }

    /**
     * 1 means the search was opened from the workshop list and 2 means from the map. With any
     * other value, openResultScreen navigates nowhere.
     */
    private int fromFragment;

    @Override
    public String getScreenTitle() {
        return UConnectApp.getAppContext().getString(R.string.message_change_location).toUpperCase();
    }

    @Override
    public boolean allowsBack() {
        // hide soft keyboard if visible
        View view = getActivity().getCurrentFocus();
        // Hides the keyboard before leaving, so it does not stay open over the next screen.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        openResultScreen();
        return true;
    }

    /**
     * dispatch to the workshop list or to workshops on map based on from_fragment parameter
     */
    private void openResultScreen() {
        // FROM_FRAGMENT is written back into the bundle so that the target screen still knows
        // where the search started if it opens this screen again.
        if (fromFragment == 1) {
            getArguments().putInt("FROM_FRAGMENT", fromFragment);
            getNavigator().navigateTo(WorkshopListFragment.class, getArguments());
        } else if (fromFragment == 2) {
            getArguments().putInt("FROM_FRAGMENT", fromFragment);
            getNavigator().navigateTo(CarWorkshopMapFragment.class, getArguments());
        }
    }

    /**
     * The last geocoder results, set in onResult. Index i here is list row i, or row i + 1 when
     * the header row is present.
     */
    private List<Address> addresses;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_location_change, container, false);

        // getInt returns 0 when the key is missing, and then back and selection only update the
        // bundle without navigating.
        fromFragment = getArguments().getInt("FROM_FRAGMENT");
        refreshAdapter();

        ((EditText) view.findViewById(R.id.location_input)).addTextChangedListener(this);
        ListView listView = (ListView) view.findViewById(R.id.location_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Geocoder lookups block, so they run on this thread's looper instead of the UI thread.
        HandlerThread ht = new HandlerThread("HT");
        ht.start();
        handlerThread = ht;

        geocodeHandler = new GeocodeHandler(ht.getLooper(), new Geocoder(getActivity()), this);
        // Caps each lookup at 10 addresses, so the list holds at most 11 rows including the
        // header.
        geocodeHandler.setMaxResults(10);

        return view;
    }

    @Override
    public void onDestroyView() {
        if (handlerThread != null) {
            // Stops the looper, so queued lookups are dropped once the view is gone.
            handlerThread.quit();
            handlerThread = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Removes the cached workshop list so that the destination fetches workshops again for the
        // new location.
        getArguments().putSerializable("WORKSHOPS", null); // workshops will change!
        if (hasSavedLocation()) {
            // Row 0 is the header. A list origin gets the -1 sentinel, so the list's onRefresh
            // asks for the device position; the map origin gets the saved coordinates rewritten
            // unchanged.
            if (position == 0) {
                // user selected 'use my location'
                if (fromFragment == 1) {
                    saveLocation(-1, -1);
                } else {
                    saveLocation(getArguments().getDouble("LOCATION_LATITUDE"), getArguments().getDouble("LOCATION_LONGITUDE"));
                }
                return;
            }
            // Skips the header. For example, a tap on row 3 selects addresses.get(2).
            position -= 1;
        }
        Address address = addresses.get(position);
        saveLocation(address.getLatitude(), address.getLongitude());
    }

    @Override
    public void onPause() {
        // hide soft keyboard if visible
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        super.onPause();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Drops a lookup still waiting from the previous keystroke. Together with the 500 ms delay
        // below, only text left unchanged for half a second gets geocoded.
        geocodeHandler.removeMessages(0);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String name = s.toString();
        // Below three characters no lookup is sent, and the list falls back to just the optional
        // header.
        if (!TextUtils.isEmpty(name) && name.length() >= 3) {
            // Message code 0 matches the code removed in beforeTextChanged, and the query text
            // travels as the message object.
            Message msg = Message.obtain(geocodeHandler, 0, name);
            geocodeHandler.sendMessageDelayed(msg, 500);
        } else {
            refreshAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onResult(final List<Address> addresses) {
        // The callback can arrive off the UI thread, so the adapter and ListView are changed on
        // the activity thread.
        runOnActivityThread(new Runnable() {
            @Override
            public void run() {
                // The list is reset first so the header stays at row 0 and addresses follow in the
                // same order used by onItemClick.
                refreshAdapter();
                LocationSearchFragment.this.addresses = addresses;
                for (Address address : LocationSearchFragment.this.addresses) {
                    StringBuilder addressString = new StringBuilder();
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        addressString.append(address.getAddressLine(i));
                        if (i != address.getMaxAddressLineIndex()) {
                            addressString.append(", ");
                        }
                    }
                    adapter.add(addressString.toString());
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Writes into the same arguments bundle that openResultScreen hands to the next screen.
     */
    private void saveLocation(double latitude, double longitude) {
        getArguments().putDouble("LOCATION_LATITUDE", latitude);
        getArguments().putDouble("LOCATION_LONGITUDE", longitude);
        openResultScreen();
    }
}
