package com.selledor.ecodrive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selledor.ecodrive.R;

/**
 * Custom ArrayAdapter to be used with the ListView of the InformationPanel.
 * 
 * It will use a custom layout, thus the need of a custom adapter.
 */
public class InformationPanelAdapter<T> extends ArrayAdapter<T> {

	private Context ctx;

	/**
	 * Constructor of the custom adapter
	 * 
	 * @param context
	 *            the context where this adapter will be used
	 * 
	 * @param textViewResourceId
	 *            id of textView to be used
	 */
	public InformationPanelAdapter(Context context, int textViewResourceId) {
		// getView is overridden, so rows come from ecodrive_information_panel_layout and not from
		// the resource passed here.
		super(context, textViewResourceId);
		ctx = context;
	}

	/**
	 * Returns the row view showing the message of the item at the given position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.ecodrive_information_panel_layout, null);

		}

		// Items must be CharSequence, or the cast below throws despite T. A null item leaves a
		// recycled row's old text.
		T o = getItem(position);
		if (o != null) {
			TextView messageTextView = (TextView)v.findViewById(R.id.message);
			messageTextView.setText((CharSequence)o);
		}

		return v;
	}
}
