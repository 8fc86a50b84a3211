/*
 * Lists every track of one genre and starts playback from a tapped row. setGenre must run before
 * the view is created, because onViewCreated reads the genre's name for the title and then starts
 * LoadGenreSongsTask. That task turns the genre's tracks into rows in the same order, so rows and
 * songs share indices, and both the tap handler and onTrackStarted rely on that.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torlelor.uconnectmobile.settings.MediaPlayerFragment;
import com.torlelor.uconnectmobile.library.Genre;
import com.torlelor.uconnectmobile.library.Track;

import java.util.ArrayList;
import java.util.List;

public class GenreDetailFragment extends SearchListFragment
{
	private List<Track> songs;
	private Genre genre;
	private int totalDuration;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		super.onItemClick(parent, view, position, id);

		SearchResultItem item = adapter.getItem(position);
		item.selected = true;

		// The whole genre becomes the queue and position picks the start, so tapping row 2 starts
		// the genre's third track; this depends on row order matching the getTracks order.
		playbackController.setTrackList(genre.getTracks());
		playbackController.resetToIndex(position);

		adapter.notifyDataSetChanged();

		playbackController.play();
		getNavigator().navigateTo(MediaPlayerFragment.class);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		title.setText(genre.getName());

		new LoadGenreSongsTask().execute();
	}

	public void setGenre(Genre genre)
	{
		this.genre = genre;
	}

	@Override
	public void onTrackStarted(Track track)
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				// Row i is marked only when songs entry i is the current track; songs is the list
				// LoadGenreSongsTask stored, so it must have run first.
				for (int i = 0; i < adapter.getCount(); i++)
				{
					SearchResultItem item = adapter.getItem(i);
					item.selected = isCurrentTrack(songs.get(i));
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void v)
			{
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}


	private class LoadGenreSongsTask extends AsyncTask<Void, Void, List<SearchResultItem>>
	{
		@Override
		protected List<SearchResultItem> doInBackground(Void... voids)
		{
			List<SearchResultItem> data = new ArrayList<>();
			songs = genre.getTracks();
			int i = 0;
			for (Track track : songs)
			{
				data.add(new SearchResultItem(track.getId(), i, track.getTitle(), formatDuration(track.getDuration()), isCurrentTrack(track)));
				// totalDuration adds up getDuration of each loaded track.
				totalDuration += track.getDuration();
				i++;
			}
			return data;
		}

		@Override
		protected void onPostExecute(List<SearchResultItem> data)
		{
			showResults(data);
		}
	}
}
