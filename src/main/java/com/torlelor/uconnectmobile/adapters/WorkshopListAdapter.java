/*
 * Shows workshops as list rows with the company name, a two-line address, the distance to one
 * decimal and a distance unit. The unit label is read from the vehicle measurement setting once,
 * in the constructor, and applied to every row. A later change of that setting therefore shows
 * only in a new adapter.
 */
package com.torlelor.uconnectmobile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.model.WorkshopInfo;
import com.torlelor.uconnectmobile.toolbox.UnitFormatter;
import com.torlelor.uconnectmobile.toolbox.VehicleSettings;

import java.util.List;

public class WorkshopListAdapter extends BaseAdapter {

    private Context context;
    private List<WorkshopInfo> workshops;
    /**
     * This is only a label: distances are shown as stored, with no conversion in this adapter.
     */
    private String distanceUnit;

    public WorkshopListAdapter(Context context, List<WorkshopInfo> workshops) {
        this.context = context;
        this.workshops = workshops;
        VehicleSettings settings = VehicleSettings.newInstance();
        distanceUnit = UnitFormatter.getDistanceUnit(settings.getMeasurementUnit());
    }

    @Override
    public int getCount() {
        return workshops.size();
    }

    @Override
    public Object getItem(int position) {
        return workshops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        public TextView companyView;
        public TextView addressView;
        public TextView distanceView;
        public TextView unitView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_workshop_info_off, null);
            holder.companyView = (TextView) convertView.findViewById(R.id.ws_company);
            holder.addressView = (TextView) convertView.findViewById(R.id.ws_address);
            holder.distanceView= (TextView) convertView.findViewById(R.id.ws_distance_value);
            holder.unitView = (TextView) convertView.findViewById(R.id.ws_distance_unit);
            convertView.findViewById(R.id.ws_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Rows read the list by position, and the list is held by reference as passed in.
        WorkshopInfo workshop = workshops.get(position);
        holder.companyView.setText(workshop.getCompanyName());
        // The street address fills the first line; town and zip code follow on a second line, as
        // "<address>\n<town>, <zip>".
        holder.addressView.setText(workshop.getAddress() + "\n" + workshop.getTown() + ", " + workshop.getZipCode());
        // Formats to one decimal in the default locale, so 12.34 shows as "12.3", or as "12,3"
        // where the comma is the decimal mark.
        holder.distanceView.setText(String.format("%.1f", workshop.getDistance()));
        holder.unitView.setText(distanceUnit);
        return convertView;
    }
}
