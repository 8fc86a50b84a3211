/*
 * Binds SearchResultItem objects to rows with a title, a description and an optional icon, reusing
 * inflated rows through a holder stored in the view tag. The sticky-header and section-index
 * methods are fixed stubs. Every row has header id 0 and an empty header view, and there are no
 * sections, so all rows fall under one blank header.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.view.FontTextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SearchResultAdapter extends ArrayAdapter<SearchResultItem> implements StickyListHeadersAdapter, SectionIndexer {

	public SearchResultAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public View getHeaderView(final int position, final View convertView,
			final ViewGroup parent) {
		return new View(UConnectApp.getAppContext());
	}

	@Override
	public long getHeaderId(final int position) {
		return 0;
	}

	@Override
	public int getSectionForPosition(final int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return new Object[0];
	}

	@Override
	public int getPositionForSection(final int section) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		final RowViewHolder viewHolder;

		// A row is inflated only when no recycled view is offered; otherwise the holder in its tag
		// is reused, so each bind below must reset every view it changes.
		if (view == null) {

			final LayoutInflater inflater = (LayoutInflater) parent
					.getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.browse_list_item, parent, false);
			viewHolder = new RowViewHolder();
			viewHolder.titleView = (FontTextView) view
					.findViewById(R.id.row_title);
			viewHolder.descriptionView = (FontTextView) view
					.findViewById(R.id.row_description);
			viewHolder.iconView = (ImageView) view.findViewById(R.id.row_icon);

			view.setTag(viewHolder);

		} else {
			viewHolder = (RowViewHolder) view.getTag();
		}

		final SearchResultItem item = this.getItem(position);
		viewHolder.titleView.setText(item.title);
		viewHolder.descriptionView.setText(item.description);
		// An iconResId of -1 means no icon; visibility is set in both branches so a recycled row
		// never keeps an earlier item's icon.
		if (item.iconResId != -1) {
			viewHolder.iconView.setVisibility(View.VISIBLE);
			viewHolder.iconView.setImageResource(item.iconResId);
		} else {
			viewHolder.iconView.setVisibility(View.GONE);
		}

		// Setting 'on board' list style
		if (position % 2 != 0) {

			// set item background - even row
			view.setBackgroundResource(R.drawable.on_board_list_even);

		} else {

			// set item background - odd row
			view.setBackgroundResource(R.drawable.on_board_list_odd);
		}

		// Selection overrides the striped background set above, and when the item has no icon of
		// its own the playing indicator fills the icon slot.
		if (item.selected) {
			view.setBackgroundResource(R.drawable.on_board_list_selected);

			if (item.iconResId == -1) {
				viewHolder.iconView.setVisibility(View.VISIBLE);
				viewHolder.iconView
						.setImageResource(R.drawable.ic_media_playing_icon);
			}

		}

		return view;
	}

	@Override
	public long getItemId(final int position) {
		// Row ids are positions, so an item's id changes whenever items before it are added or
		// removed.
		return position;
	}

	private class RowViewHolder {
		public TextView titleView;
		public TextView descriptionView;
		public ImageView iconView;
	}

}
