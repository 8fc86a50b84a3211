/*
 * Binds SearchRowItem objects to detail rows showing number, name, duration and a playing
 * indicator, caching each row's views in a holder stored in the view tag. As in the other search
 * adapters, the header and section methods are stubs: every row gets header id 0, an empty header
 * view and no sections.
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

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SearchRowAdapter extends ArrayAdapter<SearchRowItem> implements StickyListHeadersAdapter, SectionIndexer
{
	public SearchRowAdapter(Context context, int resource)
	{
		super(context, resource);
	}

	@Override
	public long getHeaderId(int i)
	{
		return 0;
	}

	@Override
	public View getHeaderView(int i, View view, ViewGroup viewGroup)
	{
		return new View(UConnectApp.getAppContext());
	}

	@Override
	public int getPositionForSection(int i)
	{
		return 0;
	}

	@Override
	public int getSectionForPosition(int i)
	{
		return 0;
	}

	@Override
	public Object[] getSections()
	{
		return new Object[0];
	}

	private class SearchResultViewHolder
	{
		TextView idText;
		TextView nameText;
		TextView durationText;
		ImageView playingIcon;

		public SearchResultViewHolder(View v)
		{
			idText = (TextView) v.findViewById(R.id.item_id);
			nameText = (TextView) v.findViewById(R.id.item_name);
			durationText = (TextView) v.findViewById(R.id.item_duration);
			playingIcon = (ImageView) v.findViewById(R.id.item_is_playing);
		}
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		SearchResultViewHolder holder;

        // Inflation of media_search_detail_item happens only for a fresh row; recycled rows reuse
        // the holder from their tag.
        if (convertView == null)
        {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.media_search_detail_item, parent, false);

			holder = new SearchResultViewHolder(convertView);

			convertView.setTag(holder);
        }
        else
			holder = (SearchResultViewHolder) convertView.getTag();

        SearchRowItem item = getItem(position);

        // A null item leaves the view as inflated or as last bound, since nothing below runs.
        if (item != null)
        {
			holder.idText.setText(item.number);
			holder.nameText.setText(item.name);

            holder.durationText.setText(item.duration);

            // Visibility is set in both branches so a recycled row drops a stale playing icon.
            if (item.playing)
				holder.playingIcon.setVisibility(View.VISIBLE);
            else
				holder.playingIcon.setVisibility(View.GONE);

            if (convertView != null)
            {
                // Positions 1, 3 and 5 get on_board_list_odd and positions 0, 2 and 4 get
                // on_board_list_even; a playing item then replaces that stripe with
                // on_board_list_selected.
                if (position % 2 != 0)
					convertView.setBackgroundResource(R.drawable.on_board_list_odd);
                else
					convertView.setBackgroundResource(R.drawable.on_board_list_even);

                if (item.playing)
					convertView.setBackgroundResource(R.drawable.on_board_list_selected);
            }
        }

        return convertView;
    }
}
