/*
 * Binds a list of Warning objects to rows that show an icon and a title, reusing row views through
 * a holder stored in the view tag. Each time a row is bound, the icon bitmap is loaded through
 * WarningsLoader from the warning's image id.
 */
package com.torlelor.uconnectmobile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.model.Warning;
import com.torlelor.uconnectmobile.toolbox.WarningsLoader;

import java.util.List;

/**
 * Adapter generico per warning
 */
public class WarningAdapter extends BaseAdapter {

    private Context context;
    private List<Warning> warnings;

    public WarningAdapter(Context context, List<Warning> warnings) {
        this.context = context;
        this.warnings = warnings;
    }

    @Override
    public int getCount() {
        // The list is held by reference and is read directly for the count and each row.
        return warnings.size();
    }

    @Override
    public Object getItem(int position) {
        return warnings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        public TextView titleView;
        public ImageView iconView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
    
        // A new row inflates the layout once and caches its two views; recycled rows read them
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.list_item_warning, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.warning_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.warning_title);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Warning item = warnings.get(position);
        // The icon is loaded on every bind, so scrolling back to a row loads its icon again.
        holder.iconView.setImageBitmap(WarningsLoader.loadWarningIcon(context, item.getImageId()));
        holder.titleView.setText(item.getTitle());
        return convertView;
    }
}
