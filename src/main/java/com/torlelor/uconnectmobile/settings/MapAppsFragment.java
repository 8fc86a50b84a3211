/*
 * Lists the navigation apps named in MapAppPackages as recent-app buttons. The list is rebuilt in
 * onResume rather than in onCreateView, so it is refreshed each time the page comes back to the
 * foreground, and each row is bound by NavigationAppHelper under the maps shared-preference name.
 */
package com.torlelor.uconnectmobile.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.apps.MapAppPackages;
import com.torlelor.uconnectmobile.toolbox.NavigationAppHelper;

public class MapAppsFragment extends NavigableFragment {

    private ViewGroup listContainer;

    /**
     * Inflates one row without a parent, binds it to the package, tags it with the package name
     * and appends it at wrap-content size.
     */
    private View addAppView(String packageName, ViewGroup container) {
        View v = View.inflate(this.getActivity(), R.layout.list_item_recent_app, null);

        String sharedPref = getResources().getString(R.string.maps_shared_pref);
        NavigationAppHelper.bindRecentAppButton(this.getActivity(), v, packageName, sharedPref);

        v.setTag(packageName);
        container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.map_apps_layout, container, false);
        listContainer = (ViewGroup)v.findViewById(R.id.map_list);
		return v;
	}

	@Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
	}
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void onResume() {
        super.onResume();

        // Clearing first stops repeated resumes from stacking duplicate rows.
        listContainer.removeAllViews();
        for (String app : MapAppPackages.MAP_PACKAGES) {
            addAppView(app, listContainer);
        }
    }
}
