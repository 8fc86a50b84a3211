/*
 * Base for search detail screens that show a cover list beside a text list, each with its own
 * progress bar. onCreateView inflates the shared layout, binds the views and attaches both
 * adapters with this fragment as the click listener. Subclasses fill imageAdapter and textAdapter
 * and override the empty onItemClick. The two toggle methods crossfade a list against its loader
 * while data loads.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.view.FastListView;

@SuppressLint("ValidFragment")
public abstract class MediaSearchDetailFragment extends BaseSearchFragment implements AdapterView.OnItemClickListener
{
	protected TextView headerText;
	protected TextView rightText;
	protected TextView durationLabel;
	protected TextView sectionName;
	protected ListView imageList;
	protected FastListView textList;

	protected SongCoverAdapter imageAdapter;
	protected SearchRowAdapter textAdapter;

	protected ProgressBar imageLoader;
	protected ProgressBar detailLoader;

	/**
	 * With load true the text list fades to alpha 0 and the loader to 1, and with load false the
	 * reverse; animate chooses a 200 ms animation over an instant alpha change. The views are
	 * bound in onCreateView, so calling this earlier hits null fields.
	 */
	protected void toggleTextLoader(boolean load, boolean animate)
	{
		if (animate)
		{
			textList.animate().alpha(load ? 0.f : 1.f).setDuration(animate ? 200 : 0);
			detailLoader.animate().alpha(load ? 1.f : 0.f).setDuration(!animate ? 0 : 200);
		}
		else
		{
			textList.setAlpha(load ? 0.f : 1.f);
			detailLoader.setAlpha(load ? 1.f : 0.f);
		}
	}

	/**
	 * Same crossfade as toggleTextLoader, applied to the cover list and imageLoader.
	 */
	protected void toggleImageLoader(boolean load, boolean animate)
	{
		if (animate)
		{
			imageList.animate().alpha(load ? 0.f : 1.f).setDuration(animate ? 200 : 0);
			imageLoader.animate().alpha(load ? 1.f : 0.f).setDuration(!animate ? 0 : 200);
		}
		else
		{
			imageList.setAlpha(load ? 0.f : 1.f);
			imageLoader.setAlpha(load ? 1.f : 0.f);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View contentView = inflater.inflate(R.layout.layout_media_search_details, container, false);

		// Adapters are created only when absent, so their contents survive when the view is
		// destroyed and inflated again.
		if (imageAdapter == null)
			imageAdapter = new SongCoverAdapter(getActivity(), R.layout.browse_list_item);

		if (textAdapter == null)
			textAdapter = new SearchRowAdapter(getActivity(), R.layout.browse_list_item);

		headerText = (TextView) contentView.findViewById(R.id.list_header_text_sd);
		sectionName = (TextView) contentView.findViewById(R.id.search_section_name_sd);
		durationLabel = (TextView) contentView.findViewById(R.id.list_header_duration_sd);
		rightText = (TextView) contentView.findViewById(R.id.tv_right_sd);
		imageList = (ListView) contentView.findViewById(R.id.search_list_images_sd);
		textList = (FastListView) contentView.findViewById(R.id.search_list_text_sd);
		imageLoader = (ProgressBar) contentView.findViewById(R.id.picLoader);
		detailLoader = (ProgressBar) contentView.findViewById(R.id.detailLoader);

		// The label is set to the album section string here for every subclass.
		sectionName.setText(R.string.media_album_search_section);

		imageList.setAdapter(imageAdapter);
		textList.setAdapter(textAdapter);

		imageList.setOnItemClickListener(this);
		textList.setOnItemClickListener(this);

		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

}
