/*
 * Builds the horizontal main menu of eight tappable sections and routes each tap to its screen
 * through the navigator, then updates the host activity's bottom menu icon. Radio and settings
 * need a live connection to the control singleton and show a dialog instead when there is none.
 * Radio and media first switch the audio source to a stored or fallback source when the current
 * source is not of the right kind. An optional argument index marks one item as selected and
 * scrolls it into view after layout, and on resume the recent media and map entries read from
 * shared preferences are bound into views found in the host activity.
 */
package com.torlelor.uconnectmobile.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.AudioSourceTypes;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;
import com.torlelor.uconnectmobile.toolbox.NavigationAppHelper;
import com.torlelor.uconnectmobile.view.FontTextView;
import com.torlelor.uconnectmobile.view.SquareImageViewByHeight;

import java.util.ArrayList;

/**
 * Main menu.
 */
public class MenuFragment extends NavigableFragment implements View.OnClickListener{

    /**
     * Filled in onCreateView in a fixed order: home, media, radio, telephone, my car, settings,
     * media apps, maps apps. That order is what the selected index argument refers to, so
     * reordering the adds changes which item an index selects.
     */
    ArrayList<View> menuItems = new ArrayList<>();
    HorizontalScrollView scrollView;

    /**
     * Reads the private preferences file named by locker and returns the value under the maps key,
     * or an empty string when nothing is stored; onResume treats a blank result as no recent map
     * app.
     */
    private String getRecentMaps(String locker) {
        SharedPreferences settings;
        settings = getActivity().getSharedPreferences(locker,
                Context.MODE_PRIVATE);

        return settings.getString(getResources().getString(R.string.maps_shared_pref), "");
    }

    /**
     * Same lookup as getRecentMaps but under the media key; an empty string means no recent media
     * app.
     */
    private String getRecentMedia(String locker) {
        SharedPreferences settings;
        settings = getActivity().getSharedPreferences(locker,
                Context.MODE_PRIVATE);

        return settings.getString(getResources().getString(R.string.media_shared_pref), "");
    }

    /**
     * Called after each navigation: clears the host's menu close state and shows the destination
     * section's icon. The cast requires the host activity to be an OnBoardActivity.
     */
    private void showBottomIcon(int iconResid) {
        ((OnBoardActivity) getActivity()).setMenuCloseState(false);
        ((OnBoardActivity) getActivity()).setMenuIcon(iconResid);
    }

    @Override public void onClick(View view) {
        // Every case that navigates also sets the bottom icon afterwards; when radio or settings
        // is refused for lack of connection, neither happens and the menu stays open behind the
        // dialog.
        switch(view.getId()) {
            case R.id.radio_layout:
                if(!DraleLixControl.getInstance().isConnected()) {
                    AppDialogs.showNoConnectionForRadio(getActivity());
                } else {
                    // If the current audio source is not a tuner source, the first available of: the
                    // stored last tuner source (2 if none stored), then 2, 3, 1 is selected. If
                    // none is available, no source is set but navigation still happens.
                    if (!AudioSourceTypes.isTuner(DraleLixControl.getInstance().getAudioSource())) {
                        LocalStorage localStorage = new LocalStorage(UConnectApp.getAppContext(), "CURRENT_MEDIA_STORAGE");
                        int lastSource = localStorage.getInt("LAST_TUNER_AUDIO_SOURCE", Constants.AudioSource.FM);
                        if (DraleLixControl.getInstance().isAudioSourceAvailable(lastSource)) {
                            DraleLixControl.getInstance().setAudioSourceChecked(false, lastSource, null);
                        } else if (DraleLixControl.getInstance().isAudioSourceAvailable(Constants.AudioSource.FM)) {
                            DraleLixControl.getInstance().setAudioSourceChecked(false, Constants.AudioSource.FM, null);
                        } else if (DraleLixControl.getInstance().isAudioSourceAvailable(Constants.AudioSource.DAB)) {
                            DraleLixControl.getInstance().setAudioSourceChecked(false, Constants.AudioSource.DAB, null);
                        } else if (DraleLixControl.getInstance().isAudioSourceAvailable(Constants.AudioSource.AM)) {
                            DraleLixControl.getInstance().setAudioSourceChecked(false, Constants.AudioSource.AM, null);
                        }
                    }
                    getNavigator().navigateTo(RadioTunerFragment.class);
                    showBottomIcon(R.drawable.radio_bottom_menu_icon);
                }
                break;
            case R.id.home_layout:
                getNavigator().navigateTo(HomeFragment.class);
                showBottomIcon(R.drawable.menu_btn_drive_view);
                break;
            case R.id.media_layout:
                // Unlike radio, media needs no connection check. When the current source is not a
                // media source it tries the stored last media source, then A2DP, USB and AUX, and
                // picks the first one available; if none is available no source is set and the
                // player still opens.
                if (!AudioSourceTypes.isMedia(DraleLixControl.getInstance().getAudioSource())) {
                    LocalStorage localStorage = new LocalStorage(UConnectApp.getAppContext(), "CURRENT_MEDIA_STORAGE");
                    int lastSource = localStorage.getInt("LAST_MEDIA_AUDIO_SOURCE", Constants.AudioSource.A2DP);
                    if (DraleLixControl.getInstance().isAudioSourceAvailable(lastSource)) {
                        DraleLixControl.getInstance().setAudioSourceChecked(false, lastSource, null);
                    } else if (DraleLixControl.getInstance().isAudioSourceAvailable(Constants.AudioSource.A2DP)) {
                        DraleLixControl.getInstance().setAudioSourceChecked(false, Constants.AudioSource.A2DP, null);
                    } else if (DraleLixControl.getInstance().isAudioSourceAvailable(Constants.AudioSource.USB)) {
                        DraleLixControl.getInstance().setAudioSourceChecked(false, Constants.AudioSource.USB, null);
                    } else if (DraleLixControl.getInstance().isAudioSourceAvailable(Constants.AudioSource.AUX)) {
                        DraleLixControl.getInstance().setAudioSourceChecked(false, Constants.AudioSource.AUX, null);
                    }
                }
                getNavigator().navigateTo(MediaPlayerFragment.class);
                showBottomIcon(R.drawable.media_bottom_menu_icon);
                break;
            case R.id.mycar_layout:
                getNavigator().navigateTo(MyCarFragment.class);
                showBottomIcon(R.drawable.mycar_bottom_menu_icon);
                break;
            case R.id.settings_layout:
                if(!DraleLixControl.getInstance().isConnected()) {
                    AppDialogs.showNoConnectionForSettings(getActivity());
                } else {
                    getNavigator().navigateTo(OnBoardSettingsFragment.class);
                    showBottomIcon(R.drawable.settings_bottom_menu_icon);
                }
                break;
            case R.id.telephone_layout:
                getNavigator().navigateTo(PhonebookFragment.class);
                showBottomIcon(R.drawable.telephone_bottom_menu_icon);
                break;
            case R.id.media_apps_layout:
                getNavigator().navigateTo(MediaAppsFragment.class);
                showBottomIcon(R.drawable.ic_recent_media_menu_bar);
                break;
            case R.id.maps_apps_layout:
                getNavigator().navigateTo(MapAppsFragment.class);
                showBottomIcon(R.drawable.ic_recent_map_menu_bar);
                break;
        }
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_menu, container, false);
        // The list is a field that outlives a view, so it is cleared first; otherwise a second
        // onCreateView would append a second set and indices would point at views that are no
        // longer shown.
        menuItems.clear();
        menuItems.add(view.findViewById(R.id.home_layout));
        menuItems.add(view.findViewById(R.id.media_layout));
        menuItems.add(view.findViewById(R.id.radio_layout));
        menuItems.add(view.findViewById(R.id.telephone_layout));
        menuItems.add(view.findViewById(R.id.mycar_layout));
        menuItems.add(view.findViewById(R.id.settings_layout));
        menuItems.add(view.findViewById(R.id.media_apps_layout));
        menuItems.add(view.findViewById(R.id.maps_apps_layout));
        scrollView = (HorizontalScrollView)view.findViewById(R.id.scroll_view);

        if (getArguments() != null) {
            // A missing key yields -1, and like any value of 8 or more it selects nothing and
            // scrolls nowhere.
            final int selectedIndex = getArguments().getInt("ARGUMENT_KEY_SELCTED_INDEX", -1);
            if (selectedIndex >= 0 && selectedIndex < menuItems.size()) {
                menuItems.get(selectedIndex).setSelected(true);
                // Posted so it runs after layout, when getX and getWidth hold real values. The
                // target leaves the item about a third of the viewport in from the left edge, e.g.
                // x 900 with width 600 scrolls to 900 - 200 = 700; for the first item the target
                // is negative and the scroll view clamps it to 0.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo((int) menuItems.get(selectedIndex).getX()  - scrollView.getWidth() / 3 , 0 );
                    }
                });
            }
        }

        // All eight items share this fragment's onClick, which dispatches on the view id.
        for (View item : menuItems) {
            item.setOnClickListener(this);
        }

        return view;
    }

    @Override public void onResume() {
        super.onResume();
        // Both values come from the same preferences file, named by the recent_preferences
        // resource, under different keys.
        String recentMedia = getRecentMedia(getResources().getString(R.string.recent_preferences));
        String recentMaps = getRecentMaps(getResources().getString(R.string.recent_preferences));

        // A blank or whitespace-only value skips the block entirely, so the row keeps whatever
        // visibility its layout gives it rather than being hidden. The views are looked up through
        // the activity, so they must be in the activity's current view hierarchy.
        if(recentMedia.trim().length() > 0) {
            RelativeLayout mediaView = (RelativeLayout)getActivity().findViewById(R.id.recent_media_layout);
            SquareImageViewByHeight iconImage = (SquareImageViewByHeight)getActivity().findViewById(R.id.button_recent_media);
            FontTextView titleTextView = (FontTextView)getActivity().findViewById(R.id.tv_recent_media);
            // The helper's result decides visibility: true shows the row, false sets GONE so it
            // takes up no space.
            if (NavigationAppHelper.bindRecentAppViews(getActivity(), mediaView, iconImage, null, titleTextView, recentMedia, getResources().getString(R.string.media_shared_pref))) {
                mediaView.setVisibility(View.VISIBLE);
            } else {
                mediaView.setVisibility(View.GONE);
            }
        }

        if(recentMaps.trim().length() > 0) {
            RelativeLayout mapsView = (RelativeLayout)getActivity().findViewById(R.id.recent_maps_layout);
            SquareImageViewByHeight iconImage = (SquareImageViewByHeight)getActivity().findViewById(R.id.button_recent_map);
            FontTextView titleTextView = (FontTextView)getActivity().findViewById(R.id.tv_recent_map);
            if (NavigationAppHelper.bindRecentAppViews(getActivity(), mapsView, iconImage, null, titleTextView, recentMaps, getResources().getString(R.string.maps_shared_pref))) {
                mapsView.setVisibility(View.VISIBLE);
            } else {
                mapsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * While the menu view exists, the host's menu button shows the close icon; showBottomIcon
     * replaces that icon when a section is chosen.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((OnBoardActivity) getActivity()).setMenuIcon(R.drawable.menu_btn_close);
    }
}
