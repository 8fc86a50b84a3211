/*
 * Pages through workshops, with one inflated card per page showing company, address, distance and
 * the distance unit fixed at construction. instantiateItem adds the card to the container and
 * returns the view itself as the page key. isViewFromObject compares that key by identity, and
 * destroyItem removes it from the container.
 */
package com.torlelor.uconnectmobile.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.model.WorkshopInfo;
import com.torlelor.uconnectmobile.toolbox.UnitFormatter;
import com.torlelor.uconnectmobile.toolbox.VehicleSettings;

import java.util.List;

/**
 * Adapter concessionari per view pager
 */
public class WorkshopPagerAdapter extends PagerAdapter {

    private List<WorkshopInfo> workshops;
    private String distanceUnit;

    public WorkshopPagerAdapter(List<WorkshopInfo> workshops) {
        this.workshops = workshops;
        VehicleSettings settings = VehicleSettings.newInstance();
        distanceUnit = UnitFormatter.getDistanceUnit(settings.getMeasurementUnit());
    }

    /**
     * Lets the owner find the workshop behind a page index, such as the current page.
     */
    public WorkshopInfo getWorkshop(int position) {
        return workshops.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return workshops.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = View.inflate(container.getContext(), R.layout.layout_workshop_info, null);
        WorkshopInfo workshop = workshops.get(position);
        
        // settiamo i valori
        TextView distance = (TextView) layout.findViewById(R.id.ws_distance_value);
        // From 100 up, the distance is cut to a whole number; below that it keeps one decimal. So
        // 123.7 shows "123" and 12.34 shows "12.3".
        distance.setText(workshop.getDistance() >= 100 ? String.valueOf((int) workshop.getDistance()) : String.format("%.1f", workshop.getDistance()));
        TextView company = (TextView) layout.findViewById(R.id.ws_company);
        TextView address = (TextView) layout.findViewById(R.id.ws_address);
        
        company.setText(workshop.getCompanyName());
        // The zip code comes before the town here, joined by " - ", unlike the list rows.
        address.setText(workshop.getAddress() + "\n" + workshop.getZipCode() + " - " + workshop.getTown());
        TextView dUnit = (TextView) layout.findViewById(R.id.ws_distance_unit);
        dUnit.setText(distanceUnit);
        // The card is attached at child index 0 before being returned as the page key.
        container.addView(layout, 0);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because the page key returned by instantiateItem is the view
        // itself.
        return view == object;
    }
}
