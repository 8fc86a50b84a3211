/*
 * Shows each SectionRow as a titled cover image with a selection mark, caching the row's views in
 * a holder stored in the view tag. The cover is set through BitmapCache from the row's image path,
 * with the default cover drawable passed along. Selected rows are drawn fully opaque with the mark
 * shown, and the rest are dimmed.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.toolbox.BitmapCache;
import com.torlelor.uconnectmobile.view.FontTextView;
import com.torlelor.uconnectmobile.view.SquareImageView;

public class SongCoverAdapter extends ArrayAdapter<SectionRow>
{
	public SongCoverAdapter(Context context, int resource)
	{
		super(context, resource);
	}

	private class SongCoverViewHolder
	{
		FontTextView titleText;
		SquareImageView cover;
		ImageView selectedMark;

		public SongCoverViewHolder(View v)
		{
			titleText = (FontTextView) v.findViewById(R.id.item_no_items);
			cover = (SquareImageView) v.findViewById(R.id.item_picture);
			selectedMark = (ImageView) v.findViewById(R.id.item_selected_holder);
		}
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		SongCoverViewHolder holder;

		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.media_search_detail_item_left, parent, false);

			holder = new SongCoverViewHolder(convertView);

			convertView.setTag(holder);
		}
		else
			holder = (SongCoverViewHolder) convertView.getTag();

		SectionRow item = getItem(position);

		holder.titleText.setText(item.title);

		BitmapCache.setImageFromFile(holder.cover, item.imagePath, ContextCompat.getDrawable(parent.getContext(), R.drawable.media_default_cover));

		// Alpha is set in both branches because a recycled row may arrive still dimmed from an
		// unselected item.
		if (item.selected)
		{
			holder.selectedMark.setVisibility(View.VISIBLE);
			convertView.setAlpha(1.f);
		}
		else
		{
			// Unselected rows drop to half opacity and hide the mark with INVISIBLE, which keeps
			// its space in the layout so the row contents do not shift.
			convertView.setAlpha(0.5f);
			holder.selectedMark.setVisibility(View.INVISIBLE);
		}

        return convertView;
    }
}
