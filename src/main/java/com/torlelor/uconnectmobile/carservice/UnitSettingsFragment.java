/*
 * Shows two exclusive choices, metric or imperial and CV or kW, each built as a UnitOptionGroup
 * over row views. Selecting a row shows that row's second child, hides it in the others, and
 * passes the row to the fragment's onClick. onClick stores the unit code in VehicleSettings and
 * updates the unit labels. The measurement codes are 1 for metric and 2 for imperial; the engine
 * codes are 21 for CV and 22 for kW. The initial selection also goes through onClick, so opening
 * the screen writes the selected codes back and fills the labels.
 */
package com.torlelor.uconnectmobile.carservice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.settings.NavigableFragment;
import com.torlelor.uconnectmobile.toolbox.VehicleSettings;

import java.util.ArrayList;
import java.util.List;

public class UnitSettingsFragment extends NavigableFragment implements View.OnClickListener {
    /**
     * These labels are filled only from onClick, which the initial selectIndex calls for both
     * groups.
     */
    private TextView volumeUnitView;
    private TextView distanceUnitView;
    private TextView tempUnitView;
    private TextView engineUnitView;

    private VehicleSettings appSettings;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_unit, container, false);

        volumeUnitView = (TextView) view.findViewById(R.id.settings_volume_unit);
        distanceUnitView = (TextView) view.findViewById(R.id.settings_distance_unit);
        tempUnitView = (TextView) view.findViewById(R.id.settings_temp_unit);
        engineUnitView = (TextView) view.findViewById(R.id.settings_engine_unit);

        appSettings = VehicleSettings.newInstance();

        UnitOptionGroup measurementUnitGroup = new UnitOptionGroup(this);
        measurementUnitGroup.addGroupView(((ViewGroup) view.findViewById(R.id.settings_general_metric)));
        measurementUnitGroup.addGroupView(((ViewGroup) view.findViewById(R.id.settings_general_empiric)));
        // Listeners are attached before selectIndex, but selectIndex calls the fragment directly,
        // so these listeners are not needed for the initial selection.
        measurementUnitGroup.attachListeners();

        // A stored 1 selects metric (index 0); any other value selects imperial (index 1), and
        // selectIndex then stores 2.
        int indexToSelect = (appSettings.getMeasurementUnit() == 1) ? 0 : 1;
        measurementUnitGroup.selectIndex(indexToSelect);

        UnitOptionGroup engineUnitGroup = new UnitOptionGroup(this);
        engineUnitGroup.addGroupView((ViewGroup) view.findViewById(R.id.settings_general_cv));
        engineUnitGroup.addGroupView((ViewGroup) view.findViewById(R.id.settings_general_kw));
        engineUnitGroup.attachListeners();

        // A stored 21 selects CV (index 0); any other value selects kW, and selectIndex then
        // stores 22.
        indexToSelect = (appSettings.getEnginePowerUnit() == 21) ? 0 : 1;
        engineUnitGroup.selectIndex(indexToSelect);

        return view;
    }

    @Override
    public String getScreenTitle() {
        return UConnectApp.getAppContext()
                .getString(R.string.settings_unit_measurement);
    }

    @Override
    public boolean allowsBack() {
        getNavigator().navigateTo(SettingsListFragment.class);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Cases are matched by the row's id, because UnitOptionGroup passes the row view itself,
        // not the clicked child.
        switch (v.getId()) {
            case R.id.settings_general_metric:
                appSettings.setMeasurementUnit(1);
                volumeUnitView.setText(getString(R.string.settings_units_lt));
                distanceUnitView.setText(getString(R.string.settings_units_km));
                tempUnitView.setText(getString(R.string.settings_units_ce));
                break;

            case R.id.settings_general_empiric:
                appSettings.setMeasurementUnit(2);
                volumeUnitView.setText(getString(R.string.settings_units_ga));
                distanceUnitView.setText(getString(R.string.settings_units_mi));
                tempUnitView.setText(getString(R.string.settings_units_fh));
                break;

            case R.id.settings_general_cv:
                appSettings.setEnginePowerUnit(21);
                engineUnitView.setText(getString(R.string.settings_units_cv));
                break;

            case R.id.settings_general_kw:
                appSettings.setEnginePowerUnit(22);
                engineUnitView.setText(getString(R.string.settings_units_kw));
                break;
        }
    }

    /**
     * Keeps a list of rows as an exclusive choice. Clicks on a row and calls to selectIndex both
     * end in the same update and the same call to the outer listener.
     */
    private static class UnitOptionGroup implements View.OnClickListener {

        /**
         * Receives the selected row view after every selection, including the initial one.
         */
        private View.OnClickListener listener;
        private List<ViewGroup> groupViews;

        public UnitOptionGroup(View.OnClickListener listener) {
            this.listener = listener;
            this.groupViews = new ArrayList<>();
        }

        @Override
        public void onClick(View v) {
            // The listener is attached only to rows in groupViews, so indexOf finds the clicked
            // row.
            int pos = this.groupViews.indexOf(v);
            selectIndex(pos);
        }

        /**
         * Returns this so calls can be chained; the row's position in the list becomes its index.
         */
        public UnitOptionGroup addGroupView(ViewGroup groupView) {
            groupViews.add(groupView);
            return this;
        }

        public UnitOptionGroup attachListeners() {
            for (ViewGroup v : groupViews) {
                v.setOnClickListener(this);
            }
            return this;
        }

        /**
         * index must be between 0 and size minus 1, or groupViews.get fails. Each row needs at
         * least two children, since getChildAt(1) is shown for the selected row and hidden for the
         * others.
         */
        private void selectIndex(int index) {
            for (int idx = 0; idx < groupViews.size(); ++idx) {
                ViewGroup v = groupViews.get(idx);
                v.setSelected((idx == index));
                v.getChildAt(1).setVisibility((idx == index) ? View.VISIBLE : View.GONE);
            }
            // The outer listener is called even when the row was already selected, so clicking it
            // again rewrites the same setting.
            listener.onClick(groupViews.get(index));
        }
    }
}
