/*
 * Searches the media library as the user types and sends a tapped result to playback or to a
 * detail screen. LoadLibraryTask fills the all* lists in the background. Each text change starts a
 * SearchFilterTask that filters those lists by case-insensitive substring, builds sectioned rows,
 * and swaps its matches into the filtered* fields on the UI thread. A tap uses the row's section
 * header and index to find the object in the matching filtered list. While the fragment is
 * resumed, a vehicle speed listener hides the keyboard and shows a notice when DisplayGate reports
 * display is not safe.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.listeners.SignalListener;
import com.torlelor.uconnectmobile.settings.MediaPlayerFragment;
import com.torlelor.uconnectmobile.library.Album;
import com.torlelor.uconnectmobile.library.Artist;
import com.torlelor.uconnectmobile.library.Genre;
import com.torlelor.uconnectmobile.library.MediaLibrary;
import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.library.Playlist;
import com.torlelor.uconnectmobile.library.Track;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.DisplayGate;
import com.torlelor.uconnectmobile.view.FastListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Searches the media library by text across albums, artists, genres, playlists and songs.
 */
public class MediaSearchFragment extends BaseSearchFragment
{
	/**
	 * The listener asks the device for the vehicle speed signal only.
	 */
	private static final List<Integer> SPEED_SIGNAL_IDS = Arrays.asList(
		Constants.CANSignal.VehicleSpeed
	);

	/**
	 * Created on the first blocked update while the search box has focus, then reused; later
	 * updates only show it again if it is hidden.
	 */
	private Dialog optionsDialog;

	EditText searchText;
	View resetButton;
	FastListView resultsList;
	MediaSearchAdapter resultsAdapter;
	private TextView noResultText;

	/**
	 * Matches of the latest finished search; a row's index points into one of these lists, chosen
	 * by its section.
	 */
	final List<Album> filteredAlbums = new ArrayList<>();
	final List<Track> filteredSongs = new ArrayList<>();
	final List<Artist> filteredArtists = new ArrayList<>();
	final List<Genre> filteredGenres = new ArrayList<>();
	final List<Playlist> filteredPlaylists = new ArrayList<>();

	SelectionListener selectionListener;

	/**
	 * Full library snapshots written by LoadLibraryTask and read by SearchFilterTask off the UI
	 * thread.
	 */
	List<Track> allSongs;
	List<Album> allAlbums;
	List<Artist> allArtists;
	List<Genre> allGenres;
	List<Playlist> allPlaylists;

	MediaLibrary mediaLibrary;

	private SignalListener deviceListener = new SignalListener()
	{
		@Override
		public List<Integer> getSignalIds()
		{
			return SPEED_SIGNAL_IDS;
		}

		@Override
		public void onSignalValue(int signalId, float value)
		{
			// when typing is not allowed, show the notice dialog and hide the keyboard
			if (!DisplayGate.isSafeToDisplay())
			{
				// The speed value itself is ignored and DisplayGate alone decides; dialog and
				// keyboard work is posted to the UI thread because Android views may only be
				// touched there.
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Nothing happens unless the search box has focus, so a user who is not
						// typing sees no dialog.
						if (searchText.isFocused())
						{
							if (optionsDialog == null)
							{
								optionsDialog = AppDialogs.showActionNotAllowed(getActivity(), true, new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										// The isResumedState check stops a click that arrives
										// after the fragment paused from navigating.
										if (isResumedState())
											getNavigator().navigateTo(BrowseContainerFragment.class, null, true);
									}
								});

								optionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
								{
									@Override
									public void onDismiss(DialogInterface dialog)
									{
										// The keyboard comes back on dismissal only if the
										// fragment is still resumed and display has become safe by
										// then.
										if (isResumedState() && DisplayGate.isSafeToDisplay())
										{
											showKeyboard();
										}
									}
								});
							} else
							{
								if (!optionsDialog.isShowing())
									optionsDialog.show();
							}

							hideKeyboard();
						}
					}
				});
			}
		}
	};

	/**
	 * Hides the soft keyboard, drops focus from the search box and makes it unfocusable, then
	 * restores focusability 200 ms later on the main looper, so the box cannot take focus during
	 * that window. The host is cast to OnBoardActivity to hide the system UI, so any other host
	 * activity throws ClassCastException.
	 */
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		searchText.clearFocus();
		searchText.setFocusable(false);
		searchText.setFocusableInTouchMode(false);

		((OnBoardActivity)getActivity()).hideSystemUi();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				searchText.setFocusable(true);
				searchText.setFocusableInTouchMode(true);
			}
		}, 200);
	}

	/**
	 * Focusability is restored first because requestFocus does nothing on a view that cannot take
	 * focus, which is the state inside hideKeyboard's 200 ms window.
	 */
	private void showKeyboard()
	{
		searchText.setFocusable(true);
		searchText.setFocusableInTouchMode(true);
		searchText.requestFocus();

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		mediaLibrary = MusicServiceManager.getInstance().createLibrary(getActivity());
		resultsAdapter = new MediaSearchAdapter(getActivity(), R.layout.browse_list_item);

		View contentView = inflater.inflate(R.layout.layout_section_media_search, container, false);

		searchText = (EditText) contentView.findViewById(R.id.section_media_search_text);
		noResultText = (TextView) contentView.findViewById(R.id.no_result_text);
		resultsList = (FastListView) contentView.findViewById(R.id.section_media_search_results);

		resetButton = contentView.findViewById(R.id.section_media_search_reset_text);

		resetButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				searchText.setText("");
			}
		});

		searchText.setText("");

		hideKeyboard();

		// reject a single space typed at the start of the text
		InputFilter filter = new InputFilter()
		{
			// Only one typed space at position 0 is dropped: in an empty box, typing " " gives
			// dstart 0 and length 1, so "" is returned. Pasting " a" has length 2 and passes
			// unchanged, as does a space typed after other text.
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				if (dstart == 0 && source.toString().length() == 1 && source.toString().charAt(0) == ' ')
					return "";
				else
					return source;
			}
		};
		searchText.setFilters(new InputFilter[]{ filter });

		searchText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Each edit starts its own filter task, including one that clears the box. An
				// empty string yields an empty list, which empties the adapter and keeps the
				// no-results notice hidden.
				new SearchFilterTask().execute(s.toString());
			}
		});

		resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The exact class comparison means only plain SearchResultItem rows respond; any
				// other SearchEntry kind, subclasses included, is ignored.
				if (resultsAdapter.getItem(position).getClass() == SearchResultItem.class)
				{
					SearchResultItem item = (SearchResultItem) resultsAdapter.getItem(position);

					SectionHeader header = item.header;

					if (header != null)
					{
						// The header label is a localized section string, so it is matched against
						// the same resources SearchFilterTask used to build the headers.
						String sectionName = header.letter;
						if (sectionName.equals(getString(R.string.media_artist_search_section)))
						{
							// item.index counts from 0 within its section, so the third artist row
							// has index 2 and maps to filteredArtists.get(2).
							Artist selected = filteredArtists.get(item.index);
							ArtistAlbumListFragment fragment = new ArtistAlbumListFragment();
							fragment.setArtist(selected);
							selectionListener.onSelected(fragment, MediaSearchFragment.this);
						}
						else if (sectionName.equals(getString(R.string.media_song_search_section)))
						{
							Track current = filteredSongs.get(item.index);
							// A tapped song plays alone: the queue is a one-track list, not the
							// surrounding search results.
							List<Track> tracks = new ArrayList<>();
							tracks.add(current);
							playbackController.setTrackList(tracks);
							playbackController.play();
							getNavigator().navigateTo(MediaPlayerFragment.class);
						}
						else if (sectionName.equals(getString(R.string.media_album_search_section)))
						{
							Album current = filteredAlbums.get(item.index);
							AlbumTrackListFragment fragment = new AlbumTrackListFragment();
							fragment.setAlbum(current);
							selectionListener.onSelected(fragment, MediaSearchFragment.this);
						}
						else if (sectionName.equals(getString(R.string.media_genre_search_section)))
						{
							Genre current = filteredGenres.get(item.index);
							GenreDetailFragment fragment = new GenreDetailFragment();
							// Genre and playlist screens are handed the selection listener as a
							// callback; the artist and album screens are not.
							fragment.setCallback(selectionListener);
							fragment.setGenre(current);
							selectionListener.onSelected(fragment, MediaSearchFragment.this);
						}
						else if (sectionName.equals(getString(R.string.media_playlist_search_section)))
						{
							Playlist current = filteredPlaylists.get(item.index);
							GroupTracksFragment fragment = new GroupTracksFragment();
							fragment.setCallback(selectionListener);
							fragment.setGroup(current);
							selectionListener.onSelected(fragment, MediaSearchFragment.this);
						}
					}
				}
			}
		});

		resultsAdapter.addAll(new ArrayList<SearchEntry>());

		resultsList.setAdapter(resultsAdapter);

		// LoadLibraryTask enables the search box once the library lists are loaded.
		new LoadLibraryTask().execute();

		searchText.requestFocus();

		searchText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		return contentView;
	}

	@Override
	public void onDestroyView()
	{
		DraleLixControl.getInstance().removeListener(deviceListener);

		super.onDestroyView();
	}

	@Override
	public void onPause()
	{
		// The speed listener is removed in both onPause and onDestroyView and added only in
		// onResume, so it is registered only while the fragment is resumed.
		DraleLixControl.getInstance().removeListener(deviceListener);

		hideKeyboard();

		super.onPause();
	}

	@Override
	public void onResume()
	{
		DraleLixControl.getInstance().addListener(deviceListener);
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Builds result rows for one query in the background. Its lists shadow the fragment's fields
	 * of the same names, so each unqualified filtered* reference inside this task means the task's
	 * own copy. The fragment's lists that a tap reads change only when onPostExecute swaps them
	 * in.
	 */
	private class SearchFilterTask extends AsyncTask<String, Void, List<SearchEntry>>
	{
		// Filled in the background, then copied into the fragment's lists on the UI thread.
		private final List<Album> filteredAlbums = new ArrayList<>();
		private final List<Track> filteredSongs = new ArrayList<>();
		private final List<Artist> filteredArtists = new ArrayList<>();
		private final List<Genre> filteredGenres = new ArrayList<>();
		private final List<Playlist> filteredPlaylists = new ArrayList<>();

		@Override
		protected List<SearchEntry> doInBackground(String... query)
		{
			String filterText = query[0];

			List<SearchEntry> results = new ArrayList<>();

			// getString below needs the fragment to be attached, hence isAdded; with empty text or
			// a detached fragment the task returns an empty list.
			if (!TextUtils.isEmpty(filterText) && isAdded())
			{
				// Matching is a lowercase substring test, so "rock" and "ROCK" both match a genre
				// named "Classic Rock".
				String lowerCase = filterText.toString().toLowerCase();

				filteredArtists.clear();
				for (Artist a : allArtists)
					if (a.getName().toLowerCase().contains(lowerCase))
						filteredArtists.add(a);

				filteredSongs.clear();
				for (Track t : allSongs)
					if (t.getTitle().toLowerCase().contains(lowerCase))
						filteredSongs.add(t);

				filteredAlbums.clear();
				for (Album a : allAlbums)
					if (a.getName().toLowerCase().contains(lowerCase))
						filteredAlbums.add(a);

				filteredGenres.clear();
				for (Genre g : allGenres)
					if (g.getName().toLowerCase().contains(lowerCase))
						filteredGenres.add(g);

				filteredPlaylists.clear();
				for (Playlist p : allPlaylists)
					if (p.getName().toLowerCase().contains(lowerCase))
						filteredPlaylists.add(p);

				// Sections are appended in a fixed order: albums, artists, genres, playlists, then
				// songs. Each section shares one SectionHeader and restarts its index at 0, so a
				// query matching 2 albums and 1 artist gives rows album 0, album 1, artist 0.
				if (!filteredAlbums.isEmpty())
				{
					SectionHeader header = new SectionHeader(getString(R.string.media_album_search_section));
					int i = 0;
					for (Album album : filteredAlbums)
					{
						results.add(new SearchResultItem(album.getId(), i, album.getName(), getString(R.string.media_album_search_section_singular), isCurrentAlbum(album), header));

						i++;
					}
				}
				if (!filteredArtists.isEmpty())
				{
					SectionHeader header = new SectionHeader(getString(R.string.media_artist_search_section));
					int i = 0;
					for (Artist artist : filteredArtists)
					{
						results.add(new SearchResultItem(artist.getId(), i, artist.getName(), getString(R.string.media_artist_search_section_singular), isCurrentArtist(artist), header));

						i++;
					}
				}
				if (!filteredGenres.isEmpty())
				{
					SectionHeader header = new SectionHeader(getString(R.string.media_genre_search_section));
					int i = 0;
					for (Genre genre : filteredGenres)
					{
						// A genre row is marked selected when any of its tracks is the current
						// track; the scan stops at the first hit.
						boolean selected = false;
						for (Track t : genre.getTracks())
						{
							if (isCurrentTrack(t))
							{
								selected = true;
								break;
							}
						}

						results.add(new SearchResultItem(genre.getId(), i, genre.getName(), getString(R.string.media_genre_search_section_singular), selected, header));

						i++;
					}
				}
				if (!filteredPlaylists.isEmpty())
				{
					SectionHeader header = new SectionHeader(getString(R.string.media_playlist_search_section));

					int i = 0;
					for (Playlist pl : filteredPlaylists)
					{
						// Playlists use the same any-track rule as genres.
						boolean selected = false;
						for (Track t : pl.getTracks())
						{
							if (isCurrentTrack(t))
							{
								selected = true;
								break;
							}
						}

						results.add(new SearchResultItem(pl.getId(), i, pl.getName(), getString(R.string.media_playlist_search_section_singolar), selected, header));

						i++;
					}
				}
				if (!filteredSongs.isEmpty())
				{
					SectionHeader header = new SectionHeader(getString(R.string.media_song_search_section));

					int i = 0;
					for (Track track : filteredSongs)
					{
						results.add(new SearchResultItem(track.getId(), i, track.getTitle(), getString(R.string.media_song_search_section_singular), isCurrentTrack(track), header));

						i++;
					}
				}
			}

			return results;
		}

		@Override
		protected void onPostExecute(List<SearchEntry> res)
		{
			// The fragment's lists are replaced before the adapter is refilled, so each shown
			// row's index matches the list a tap will read.
			MediaSearchFragment.this.filteredAlbums.clear();
			MediaSearchFragment.this.filteredAlbums.addAll(filteredAlbums);
			MediaSearchFragment.this.filteredSongs.clear();
			MediaSearchFragment.this.filteredSongs.addAll(filteredSongs);
			MediaSearchFragment.this.filteredArtists.clear();
			MediaSearchFragment.this.filteredArtists.addAll(filteredArtists);
			MediaSearchFragment.this.filteredGenres.clear();
			MediaSearchFragment.this.filteredGenres.addAll(filteredGenres);
			MediaSearchFragment.this.filteredPlaylists.clear();
			MediaSearchFragment.this.filteredPlaylists.addAll(filteredPlaylists);

			resultsAdapter.clear();

			resultsAdapter.addAll(res);
			resultsAdapter.notifyDataSetChanged();

			// The notice shows only for a non-empty query with no matches.
			if ((res == null || res.size() == 0) && searchText.getText().length() > 0)
				noResultText.setVisibility(View.VISIBLE);
			else
				noResultText.setVisibility(View.GONE);
		}
	}

	private class LoadLibraryTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			allArtists = mediaLibrary.getArtists();
			allSongs = mediaLibrary.getTracksByAlbum((Album) null);
			allAlbums = mediaLibrary.getAlbumsByName(null);
			allGenres = mediaLibrary.getGenres();
			allPlaylists = mediaLibrary.getPlaylists();
			// Songs, artists, albums and genres are put in their natural order; playlists keep the
			// order getPlaylists returned.
			Collections.sort(allSongs);
			Collections.sort(allArtists);
			Collections.sort(allAlbums);
			Collections.sort(allGenres);

			return null;
		}

		@Override
		protected void onPostExecute(Void v)
		{
			// Runs on the UI thread after every all* list has been set.
			searchText.setEnabled(true);
		}
	}

	public void setSelectionListener(SelectionListener listener)
	{
		this.selectionListener = listener;
	}

	@Override
	public void onTrackStarted(Track track)
	{
		// Starting a track reloads all library lists; rows already shown keep their selection
		// flags until the next search rebuilds them.
		new LoadLibraryTask().execute();
	}
}
