/*
 * Shows one warning from the serialized "WARNINGS" list in the arguments, using "WARNING_ID" as
 * its index: the title, the icon, and one row per description. Without arguments or a list, it
 * immediately navigates back to the warning list.
 */
package com.torlelor.uconnectmobile.carservice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.model.Warning;
import com.torlelor.uconnectmobile.settings.NavigableFragment;
import com.torlelor.uconnectmobile.toolbox.WarningsLoader;

import java.util.List;

public class WarningDetailsFragment extends NavigableFragment {
    /**
     * create a view for displaying warning information row
     *
     * @param text information
     * @return warning view
     */
    private View createInfoRow(String text) {
        // Inflated without a parent. The row only gets its layout once it is added to the
        // warning_info container.
        View view = View.inflate(getActivity(), R.layout.layout_warning_info_offboard, null);
        ((TextView) view.findViewById(R.id.warning_section_description)).setText(text);
        return view;
    }

    @Override
    public String getScreenTitle() {
        return UConnectApp.getAppContext().getString(R.string.my_car_section_warning_details);
    }

    @Override
    public boolean allowsBack() {
        // Passes the same arguments back so that the list screen can rebuild itself from
        // "WARNINGS".
        getNavigator().navigateTo(WarningListFragment.class, getArguments());
        return true;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_warning_details, container, false);
        if (getArguments() != null) {
            List<Warning> warningList = (List<Warning>) getArguments().getSerializable("WARNINGS");
            if (warningList != null) {
                // The list position stored by WarningListFragment. A missing key defaults to 0,
                // and an index past the list end throws.
                int pos = getArguments().getInt("WARNING_ID", 0);
                Warning warning = warningList.get(pos);

                ((TextView) view.findViewById(R.id.warning_title)).setText(warning.getTitle());
                ((ImageView) view.findViewById(R.id.warning_icon)).setImageBitmap(WarningsLoader.loadWarningIconFromId(getActivity(), warning.getImageId()));

                ViewGroup warningInfo = (ViewGroup) view.findViewById(R.id.warning_info);
                for (Warning.Description desc : warning.getDescriptions()) {
                    String s = desc.getText();
                    // Descriptions ending with a colon are shown upper-cased, so they stand out as
                    // headings above the rows that follow.
                    if (WarningsLoader.endsWithColon(s)) {
                        s = s.toUpperCase();
                    }
                    warningInfo.addView(createInfoRow(s));
                }
                return view;
            }
        }
        // Navigates away but still returns the empty inflated view to the framework.
        allowsBack();
        return view;
    }
}
