/*
 * Supplies a grid or list with one image per badge. A badge is drawn in colour, with a
 * pressed/focused variant, when its flag in the map is true, and as a non-clickable lock image
 * otherwise. Each image is looked up by a key made of the badge name at that position in
 * BadgeMapping.mBadgesName plus a brand suffix computed once in the constructor. Positions, map
 * keys and mapping-table keys must therefore all line up.
 */
package com.selledor.ecodrive.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selledor.ecodrive.badge.BadgeMapping;
import com.selledor.ecodrive.constants.Constants;

import java.util.Map;

public class BadgeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Badge name to won flag; looked up with the name at the same position in
     * BadgeMapping.mBadgesName, so its keys must use those names.
     */
    private Map<String, Boolean> badges;
    String brandCode;
    /**
     * Suffix appended to every image-lookup key: "_JEEP" or "_LANCIA" for those two brand codes,
     * empty for any other.
     */
    String brandName;


    public BadgeAdapter(Context c, Map<String, Boolean> badges,String brand) {
        this.context = c;
        this.badges = badges;
        this.brandCode=brand;
        // Must run here because both image methods read brandName; changing brandCode afterwards
        // does not recompute the suffix.
        GetBrandName();
    }

    private void GetBrandName(){
        // Matching is exact and case-sensitive, e.g. "JEEP" gives "_JEEP" but "Jeep" gives no
        // suffix.
        if(brandCode.equals("JEEP")){
            brandName="_" + brandCode;
        }
        else if(brandCode.equals("LANCIA")){
            brandName="_" + brandCode;
        }
        else
            brandName="";
    }

    public int getCount() {
        // With an empty map five rows are still reported, and getView draws each of them locked
        // using names 0 to 4 of mBadgesName.
        if (badges.size() > 0)
            return badges.size();
        // return number of badges as default when no data
        return 5;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(8, 8, 8, 8);
            imageView.setBackgroundColor(android.R.color.transparent);
        } else {
            imageView = (ImageView) convertView;
        }

        // Either branch builds a new drawable, so a recycled ImageView never keeps the previous
        // badge's image.
        if (badges != null && badges.size() > 0)
            if (badges.get(BadgeMapping.mBadgesName[position]).booleanValue()) {
                // if won show color mugshots
                wonBadge(position, imageView);
            } else {
                // if not won, show lock mugshots
                noWonBadge(position, imageView);
            }
        else {
            // if not data yet, show lock mugshots
            noWonBadge(position, imageView);
        }

        return imageView;
    }

    private void noWonBadge(int position, ImageView imageView) {
        StateListDrawable st = new StateListDrawable();

        // E.g. with brand "LANCIA" the key is the badge name followed by "_LANCIA"; the lock map
        // chosen below must contain that key.
        String key = BadgeMapping.mBadgesName[position] + brandName;

        // Super-app builds use a separate lock-image table under the same key.
        if(Constants.LAUNCH_SUPER_APP)
            st.addState(new int[] {  }, context.getResources().getDrawable(BadgeMapping.bLockImageMapSuperApp.get(key)));
        else
            st.addState(new int[] {  }, context.getResources().getDrawable(BadgeMapping
                .bLockImageMap.get(key)));

        imageView.setImageDrawable(st);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        // Locked badges do not respond to clicks.
        imageView.setClickable(false);
    }

    private void wonBadge(int position, ImageView imageView) {
        StateListDrawable st = new StateListDrawable();

        String key = BadgeMapping.mBadgesName[position] + brandName;
        // States are checked in insertion order and the empty state set matches any state, so it
        // must be added last or it would hide the pressed and focused images.
        st.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(
                BadgeMapping.bImagePressedMap.get(key)));
        st.addState(new int[] { android.R.attr.state_focused }, context.getResources().getDrawable(
                BadgeMapping.bImagePressedMap.get(key)));
        st.addState(new int[] {  }, context.getResources().getDrawable(BadgeMapping.bImageMap.get(key)));

        imageView.setImageDrawable(st);
        imageView.setBackgroundColor(Color.TRANSPARENT);
    }

}
