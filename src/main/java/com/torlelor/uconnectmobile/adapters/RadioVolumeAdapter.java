/*
 * Shows volume settings as list rows. Every row except the last is an on/off checkbox, and the
 * last row is a stepper whose value indexes a label from a string array resource. Rows never
 * change their items: checkbox toggles and plus/minus taps go to OnVolumeChangeListener with the
 * row position and the requested value. The owner must update the item and refresh the list before
 * the new value shows.
 */
package com.torlelor.uconnectmobile.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;

import java.util.List;

public class RadioVolumeAdapter extends ArrayAdapter<RadioVolumeAdapter.VolumeItem> {
	
	/**
	 * The value is 0 or 1 for checkbox rows and a label index for the stepper row.
	 */
	public static class VolumeItem {
		
		private String name;
		private int value;
		
		public VolumeItem(String name, int value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public int getValue() {
			return value;
		}

		public void setValue(int value) {
			this.value = value;
		}
				
	}
	
	private class ViewHolder {
        public TextView nameView;
        public CheckBox checkBox;
        public View minusButton;
        public View plusButton;
        public TextView valueView;
	}
	
	private OnVolumeChangeListener listener;
	 /**
	  * Applies only to checkbox rows; the stepper stays active.
	  */
	 private boolean enabled = true;
	
	/**
	 * Labels for the stepper: a value v shows labels[v], so valid values run from 0 to
	 * labels.length - 1.
	 */
	private String[] labels;

	public RadioVolumeAdapter(Context context, int layoutResourceId, List<VolumeItem> items) {
		super(context, layoutResourceId, items);
		
		labels = context.getResources().getStringArray(R.array.settings_radio_volume_speedVolume);
	}
	
	@Override
	public int getViewTypeCount() {
		// Two view types keep a recycled checkbox row from being handed to the stepper position,
		// or the reverse.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only the last position is type 1, so with a single item, that item is the stepper.
		return position != getCount()-1 ? 0 : 1;
	}

	@SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
    	
    	int type = getItemViewType(position);
    	
        if (convertView == null) {
        	holder = new ViewHolder();

        	if (type==1) {
	            convertView = View.inflate(getContext(), R.layout.list_item_radio_volume_last, null);
	            
	            holder.valueView = (TextView) convertView.findViewById(R.id.settings_item_value);
	            holder.minusButton = convertView.findViewById(R.id.setting_minus_icon);
	            holder.plusButton = convertView.findViewById(R.id.setting_plus_icon);
        	} else {
        		convertView = View.inflate(getContext(), R.layout.list_item_radio_volume, null);
        		
        		holder.checkBox = (CheckBox) convertView.findViewById(R.id.settings_item_checked);
        	}
            
            holder.nameView = (TextView) convertView.findViewById(R.id.settings_item_text);
            
            // The holder only has the views of its own layout, so it may be reused only for the
            // same view type, which getItemViewType guarantees.
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        VolumeItem volumeItem = getItem(position);
        
        String name = volumeItem.getName();
        final int value = volumeItem.getValue();
        
        holder.nameView.setText(name);
        
        if (type==1) {
	        holder.valueView.setEnabled(true);
	        
	        // Click handlers are replaced on every bind so they carry this row's position and
	        // bound value.
	        holder.plusButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The limit check reads the item at click time, while the request uses the
					// value captured at bind time. With 4 labels and a value of 3, plus sends
					// nothing.
					if (getItem(position).getValue()<(labels.length-1))
						listener.onValueChanged(position, value+1);
				}
			});
	        
	        holder.minusButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (getItem(position).getValue()>0)
						listener.onValueChanged(position, value-1);
				}
			});
	        
	        holder.valueView.setText(labels[value]);
        } else {
        	// The old listener is removed before setChecked, so binding a recycled view does not
        	// fire the listener left from the row it showed before.
        	holder.checkBox.setOnCheckedChangeListener(null);
	        holder.checkBox.setChecked(value==1);
	        holder.checkBox.setEnabled(enabled);
	        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Reports 1 for checked and 0 for unchecked, the same encoding setChecked
					// reads.
					if (listener!=null)
						listener.onValueChanged(position, isChecked ? 1 : 0);
				}
			});
        }
        
        return convertView;
    }
	
	public void setListener(OnVolumeChangeListener listener) {
		this.listener = listener;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public interface OnVolumeChangeListener {
		public void onValueChanged(int position, int value);
	}

}
