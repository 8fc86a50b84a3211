/*
 * Lists the warnings passed in the arguments under "WARNINGS" through a WarningAdapter. Tapping a
 * row opens WarningDetailsFragment with a copy of the arguments plus the row position as
 * "WARNING_ID". Without the list, it navigates back to CarInfoFragment at once.
 */
package com.torlelor.uconnectmobile.carservice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.adapters.WarningAdapter;
import com.torlelor.uconnectmobile.model.Warning;
import com.torlelor.uconnectmobile.settings.NavigableFragment;

import java.util.List;

public class WarningListFragment extends NavigableFragment {
    @Override
    public String getScreenTitle() {
        return UConnectApp.getAppContext().getString(R.string.my_car_section_warnings);
    }

    @Override
    public boolean allowsBack() {
        // Navigates without arguments, so the warnings bundle is not carried back to the car info
        // screen.
        getNavigator().navigateTo(CarInfoFragment.class);
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_warnings, container, false);
        if (getArguments() != null) {
            List<Warning> warningList = (List<Warning>) getArguments().getSerializable("WARNINGS");
            if (warningList != null) {
                ListView listView = (ListView) view.findViewById(R.id.warning_list);
                listView.setAdapter(new WarningAdapter(getActivity(), warningList));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                        // Copies the bundle so that adding WARNING_ID leaves
                                                        // this fragment's own arguments untouched. The copy
                                                        // keeps WARNINGS, which the details screen needs
                                                        // both to show the warning and to return here.
                                                        Bundle bundle = new Bundle(getArguments());
                                                        // The details screen uses this position directly as
                                                        // an index into the WARNINGS list.
                                                        bundle.putInt("WARNING_ID", position);
                                                        getNavigator().navigateTo(WarningDetailsFragment.class, bundle);
                                                    }
                                                }
                );
                return view;
            }
        }
        // Same fallback as a back press, though the inflated view is still returned.
        allowsBack();
        return view;
    }

}
