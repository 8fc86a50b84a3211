/*
 * Shows a list of settings labels as text rows with alternating stripes. Each row is sized to a
 * quarter of the list's free height, so four rows fill the list. The height is recomputed from the
 * parent on every bind, and any failure in that step is only logged, leaving the row at its
 * current height.
 */
package com.torlelor.uconnectmobile.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.support.AppLogger;

import java.util.List;

public class SettingsAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;

    public SettingsAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
	private class ViewHolder {
        public TextView textView;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
        if (convertView == null) {
        	holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.list_item_settings, null);
            holder.textView = (TextView) convertView.findViewById(R.id.settings_item_text);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // Odd positions get the odd drawable and even positions the even drawable.
        if (position % 2 == 1)
        	convertView.setBackgroundResource(R.drawable.on_board_list_odd);
        else
        	convertView.setBackgroundResource(R.drawable.on_board_list_even);

       
        try {
        	  
        	 ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
         	 parent.getLayoutParams();

            Resources r = context.getResources();

            final float scale = r.getDisplayMetrics().density;
            // The padding dimension is already in pixels. Example: a 900 px list with 20 px
            // padding gives c = 860, so rows are floor(860 × 0.25) = 215 px.
            float listPadding = r.getDimension(R.dimen.on_board_list_padding);
        	// The list's height as last laid out; it is read on every bind, so rows follow the
        	// list's current size.
        	int listHeight = parent.getHeight();
        	float c = listHeight - listPadding*2 - parent.getPaddingBottom();
        	// each row takes a quarter of the list's free height
        	int totalHeight = (int) Math.floor((c - parent.getPaddingTop()) * 0.25);

			// Rows inflated without a parent have no layout params, so an AbsListView one is
			// created before the height can be set.
			if (layoutParams == null) {
				layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(layoutParams);
			}

        	layoutParams.height = totalHeight;
        	// Needed so the new height takes effect on a recycled row whose params object is
        	// reused.
        	convertView.requestLayout();
        } catch (Exception excerption) {
        	// Any exception in the sizing is logged under the SETTINGS tag, and the row is still
        	// bound with its text.
        	AppLogger.logDebug("SETTINGS", "EXCEPTION: "+excerption);
        }

        String text = items.get(position);
        holder.textView.setText(text);
        return convertView;
    }
    

}
