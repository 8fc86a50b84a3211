/*
 * Hosts the media browse screen: it picks a list fragment for the stored category, remaps that
 * category to fit the current audio source, and swaps it into the child container while saving the
 * choice in LocalStorage. Selections made in a list come back through onSelected and are pushed
 * onto the child back stack, which the toolbar back button pops before falling back to the player.
 * The first toolbar button opens a filter dialog whose handlers call showCategory again. Listeners
 * added in onViewCreated are removed in onDestroyView, and audio source events redirect to the
 * tuner or player screen.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dralelix.sdk.core.events.DquidPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.listeners.SignalListener;
import com.torlelor.uconnectmobile.settings.MediaPlayerFragment;
import com.torlelor.uconnectmobile.settings.NavigableFragment;
import com.torlelor.uconnectmobile.settings.RadioTunerFragment;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.AudioSourceTypes;
import com.torlelor.uconnectmobile.toolbox.DisplayGate;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;

import java.util.Arrays;
import java.util.List;

@SuppressLint("ValidFragment")
public class BrowseContainerFragment extends NavigableFragment implements SelectionListener {

  protected LocalStorage storage;
  /**
   * Category last shown; showCategory stores it after remapping, and showFilterMenu reads it to
   * compute the settingsId passed to the dialog.
   */
  protected MediaCategory category;
  /**
   * Rebuilt on every showFilterMenu call; the handlers dismiss it, except the blocked search path.
   */
  private Dialog menuDialog;
  /**
   * Audio source seen at the last AudioSource event or at view creation, used to tell a real
   * source change from a repeated event.
   */
  protected int lastSourceId;

  /**
   * Only the vehicle speed signal is requested through deviceListener.getSignalIds.
   */
  private  static final List<Integer> SIGNAL_IDS = Arrays.asList(
          Constants.CANSignal.VehicleSpeed
  );

  /**
   * Added to DraleLixControl in onViewCreated and removed in onDestroyView, so it receives signals
   * only while the view exists.
   */
  private SignalListener deviceListener = new SignalListener() {
    @Override
    public List<Integer> getSignalIds() {
      return SIGNAL_IDS;
    }

    @Override
    public void onSignalValue(int signal, float value) {
      if (!DisplayGate.isSafeToDisplay()) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
          }
        });
      }
    }
  };

  private EventListener<DquidPayload> audioSourceListener = new EventListener<DquidPayload>() {

    @Override
    public void onEvent(Event<DquidPayload> event) {

      // Ignores null events, events with other names, and events that arrive after the fragment
      // has lost its activity, since every branch below needs getActivity.
      if (event == null || !event.getName().equalsIgnoreCase("AudioSource") || getActivity() == null) return;

      // A tuner source always leads to the radio tuner. Any other source leads to the
      // player.
      if (AudioSourceTypes.isTuner(DraleLixControl.getInstance().getAudioSource()))  {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            getNavigator().navigateTo(RadioTunerFragment.class);
          }
        });
      } else {
        // return to the player only if the source changed
        if (lastSourceId != DraleLixControl.getInstance().getAudioSource()) {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              getNavigator().navigateTo(MediaPlayerFragment.class);
            }
          });
        }
      }
      // Recorded after navigating so the next non-tuner event compares against it; e.g. USB
      // followed by USB again navigates nowhere, while tuner followed by USB returns to the
      // player.
      lastSourceId = DraleLixControl.getInstance().getAudioSource();

    }

  };

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_browse_container, container, false);
  }

  @Override
  public void onDestroyView() {
    // Removes both listeners registered in onViewCreated, using the same event name as the
    // registration.
    DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioSource", audioSourceListener);
    DraleLixControl.getInstance().removeListener(deviceListener);
    super.onDestroyView();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    DraleLixControl.getInstance().addListener(deviceListener);

    // Captured before the source listener is registered, so the first event already has a baseline
    // and does not navigate when the source is unchanged.
    lastSourceId = DraleLixControl.getInstance().getAudioSource();

    DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioSource", audioSourceListener);

    view.findViewById(R.id.container);

    storage = new LocalStorage(getContext(), "CURRENT_MEDIA_STORAGE");

    // The saved value defaults to ARTISTS, and any exception while reading it also falls back to
    // ARTISTS.
    try {
      category = MediaCategory.fromValue(storage.getInt("CURRENT_MEDIA_SELECTION", MediaCategory.ARTISTS.getValue()));
    } catch (Exception e) {
      category = MediaCategory.ARTISTS;
    }

    ((OnBoardActivity) getActivity()).setFirstMenuVisible(true);
    ((OnBoardActivity) getActivity()).setFirstButtonListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showFilterMenu();
      }
    });

    updateMenuIcon(category);


    ((OnBoardActivity) getActivity()).setBackButtonVisible(true);
    ((OnBoardActivity) getActivity()).setBackButtonIcon(R.drawable.media_search_back_btn);
    ((OnBoardActivity) getActivity()).setBackButtonListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Child back stack entries come only from onSelected, so back first returns to the
        // previous list level and leaves for the player only when the stack is empty.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
          getChildFragmentManager().popBackStack();
        } else {
          getNavigator().navigateTo(MediaPlayerFragment.class);
        }
      }
    });


    // showCategory may remap the stored category for the current source and then saves the
    // remapped value.
    showCategory(category);
  }

  /**
   * USB has no SEARCH or TRACKS, so they become FOLDER and GENRES; other sources have no FOLDER or
   * GENRES, so they become SEARCH and TRACKS. USB lists also get a filter constant naming the list
   * to request.
   */
  protected void showCategory(MediaCategory category) {

    boolean usbSource = DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.USB;

    if (usbSource) {
      if (category == MediaCategory.SEARCH) {
        category = MediaCategory.FOLDER;
      } else if (category == MediaCategory.TRACKS) {
        category = MediaCategory.GENRES;
      }
    } else {
      if(category == MediaCategory.FOLDER) {
        category = MediaCategory.SEARCH;
      } else if (category == MediaCategory.GENRES) {
        category = MediaCategory.TRACKS;
      }
    }

    this.category = category;

    BaseSearchFragment fragment = null;


    // On non-USB sources TRACKS creates PhoneArtistsFragment and the default branch, which ARTISTS
    // reaches, creates PhoneTracksFragment; every list gets this fragment as its selection
    // listener.
    switch(category) {
      case TRACKS:
        PhoneArtistsFragment phoneArtists = new PhoneArtistsFragment();
        fragment = phoneArtists;
        phoneArtists.setSelectionListener(this);
        break;
      case GENRES:
        if (usbSource) {
          UsbGenresFragment usbGenres = new UsbGenresFragment();
          fragment = usbGenres;
          usbGenres.setFilter(Constants.Commands.AvailableList.Media_Genre);
          usbGenres.setSelectionListener(this);
        } else {
          PhoneGenresFragment phoneGenres = new PhoneGenresFragment();
          fragment = phoneGenres;
          phoneGenres.setSelectionListener(this);
        }

        break;
      case PLAYLISTS:
        if (usbSource) {
          UsbPlaylistsFragment usbPlaylists = new UsbPlaylistsFragment();
          fragment = usbPlaylists;
          usbPlaylists.setSelectionListener(this);
          usbPlaylists.setFilter(Constants.Commands.AvailableList.Media_Playlist);
        } else {
          PhonePlaylistsFragment phonePlaylists = new PhonePlaylistsFragment();
          fragment = phonePlaylists;
          phonePlaylists.setSelectionListener(this);
        }

        break;
      case SEARCH:
        // When the display check fails no fragment is created and the filter menu opens instead;
        // the back stack pop and the saving below still run with SEARCH.
        if (DisplayGate.isSafeToDisplay()) {
          MediaSearchFragment mediaSearch = new MediaSearchFragment();
          fragment = mediaSearch;
          mediaSearch.setSelectionListener(this);
        } else {
          showFilterMenu();
        }
        break;
      case FOLDER:
        UsbFoldersFragment usbFolders = new UsbFoldersFragment();
        fragment = usbFolders;
        usbFolders.setSelectionListener(this);
        usbFolders.setFilter(Constants.Commands.AvailableList.Media_Folder);
        break;
      default:
        if (usbSource) {
          UsbArtistsFragment usbArtists = new UsbArtistsFragment();
          fragment = usbArtists;
          usbArtists.setSelectionListener(this);
          usbArtists.setFilter(Constants.Commands.AvailableList.Media_Artist);
        } else {
          PhoneTracksFragment phoneTracks = new PhoneTracksFragment();
          fragment = phoneTracks;
          phoneTracks.setSelectionListener(this);
        }

        break;
    }

    // 1 pops the whole back stack (inclusive)
    getChildFragmentManager().popBackStack(null, 1);

    // Replaced without addToBackStack, so a category switch is not undone by back, unlike a
    // selection made through onSelected.
    if (fragment != null) {
      getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout).replace(R.id.container, fragment).commit();
    }

    updateMenuIcon(category);
    // Saved under the key read in onViewCreated, so the next visit restores this category.
    storage.setInt("CURRENT_MEDIA_SELECTION", category.getValue());

  }

  /**
   * TRACKS and GENRES share the genre icon, matching how showFilterMenu groups them; ARTISTS and
   * the default share the artist icon.
   */
  protected void updateMenuIcon(MediaCategory category) {
    switch (category) {
      case ARTISTS:
        ((OnBoardActivity) getActivity()).setFirstButtonIcon(R.drawable.media_filter_artist_menu_icon);
        break;
      case TRACKS:
      case GENRES:
        ((OnBoardActivity) getActivity()).setFirstButtonIcon(R.drawable.media_filter_genre_menu_icon);
        break;
      case PLAYLISTS:
        ((OnBoardActivity) getActivity()).setFirstButtonIcon(R.drawable.media_filter_playlist_menu_icon);
        break;
      case SEARCH:
        ((OnBoardActivity) getActivity()).setFirstButtonIcon(R.drawable.media_filter_search_menu_icon);
        break;
      case FOLDER:
        ((OnBoardActivity) getActivity()).setFirstButtonIcon(R.drawable.media_filter_folder_menu_icon);
        break;
      default:
        ((OnBoardActivity) getActivity()).setFirstButtonIcon(R.drawable.media_filter_artist_menu_icon);
        break;
    }
  }

  @Override
  public void onSelected(NavigableFragment fragment, BaseSearchFragment prevFragment) {
    // Unlike showCategory, this adds the transaction to the back stack, which the toolbar back
    // button pops.
    getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout).replace(R.id.container, fragment).addToBackStack(null).commit();
  }

  private void showFilterMenu() {
    // Stays 0 for ARTISTS; TRACKS and GENRES give 1, PLAYLISTS 2, SEARCH and FOLDER 3, the same
    // grouping as the menu icons.
    int settingsId = 0;
    switch (category) {
      case TRACKS:
      case GENRES:
        settingsId = 1;
        break;
      case PLAYLISTS:
        settingsId = 2;
        break;
      case SEARCH:
      case FOLDER:
        settingsId = 3;
        break;
    }
    if (getActivity() != null) {
      // The five handlers are passed in order: close, artists, genres or tracks, playlists, folder
      // or search; the source check inside each picks which category variant to show.
      menuDialog = AppDialogs.createMediaSearchDialog(getActivity(), settingsId, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          menuDialog.dismiss();

          // Closing with no child fragment shown, e.g. after search was blocked in showCategory,
          // leaves nothing on screen, so it goes to the player.
          if (getChildFragmentManager().getFragments() == null ||
              getChildFragmentManager().getFragments().size() <= 0) {
            getNavigator().navigateTo(MediaPlayerFragment.class);
          }
        }
      }, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showCategory(MediaCategory.ARTISTS);
          menuDialog.dismiss();
        }
      }, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.USB) {
            showCategory(MediaCategory.GENRES);
          } else {
            showCategory(MediaCategory.TRACKS);
          }
          menuDialog.dismiss();
        }
      }, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showCategory(MediaCategory.PLAYLISTS);
          menuDialog.dismiss();
        }
      }, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.USB) {
            showCategory(MediaCategory.FOLDER);
            menuDialog.dismiss();
          } else {
            if (DisplayGate.isSafeToDisplay()) {
              showCategory(MediaCategory.SEARCH);
              menuDialog.dismiss();
            } else {
              // The dialog stays open here so another filter can be chosen.
              AppDialogs.showActionNotAllowed(getActivity(), true, null);
            }

          }
        }
      });

    }

    if (!menuDialog.isShowing()) {
      menuDialog.show();
    }

  }

  /**
   * The numbers are what LocalStorage keeps, so changing one changes how saved selections are read
   * back.
   */
  public enum MediaCategory {
    ARTISTS(0),
    TRACKS(1),
    PLAYLISTS(2),
    SEARCH(3),
    GENRES(4),
    FOLDER(5);

    private final int value;

    MediaCategory(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    /**
     * Linear scan over the constants; a value with no match, such as 9, returns null rather than
     * throwing.
     */
    public static MediaCategory fromValue(int value) {
      MediaCategory type;

      for (MediaCategory mediaCategory : values()) {
        if (mediaCategory.getValue() == value) {
          type = mediaCategory;
          return type;
        }

      }

      return null;
    }
  }
}
