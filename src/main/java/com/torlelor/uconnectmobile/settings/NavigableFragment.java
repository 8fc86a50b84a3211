/*
 * Base fragment that gives subclasses the hosting activity as a Navigator, a resumed flag and a
 * helper for running code on the UI thread. The navigator is taken from the activity in onAttach
 * and again in onViewCreated; a host that is not a Navigator is only logged, which leaves the
 * navigator null. Each pause clears the navigator's back stack. Subclasses may override the screen
 * title and the back permission, which default to null and false.
 */
package com.torlelor.uconnectmobile.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torlelor.uconnectmobile.FragmentHostActivity;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.Navigator;

public class NavigableFragment extends Fragment {

    private Navigator navigator;
    private boolean resumed;

    /**
     * When no activity is attached, for example after the fragment has been detached, the runnable
     * is dropped without running.
     */
    protected void runOnActivityThread(Runnable runnable) {
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    protected Navigator getNavigator() {
        return navigator;
    }

    protected boolean isResumedState() {
        return resumed;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.navigator = (Navigator) activity;
        } catch (ClassCastException exception) {
            AppLogger.logException(getClass().getName(),
                    "Navigation not supported!", exception);
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Cleared before the superclass call, so the flag already reads false while the pause is
        // in progress.
        resumed = false;
        super.onPause();
        // Every pause empties the back stack, but only when a navigator was obtained.
        if (navigator != null) {
            navigator.clearBackStack();
        }
    }

    @Override
    public void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Marks the fragment as resumed already at view creation, before onResume runs.
        resumed = true;

        try {
            this.navigator = (Navigator) getActivity();
        } catch (ClassCastException exception) {
            AppLogger.logException(getClass().getName(),
                    "Navigation not supported!", exception);
        }

        try {
            FragmentHostActivity activity = ((FragmentHostActivity)getActivity());
        } catch (ClassCastException exception) {
            AppLogger.logException(getClass().getName(),
                    "Navigation not supported!", exception);
        }
    }

    public String getScreenTitle() {
        return null;
    }

    public boolean allowsBack() {
        return false;
    }

    /**
     * Does nothing by default; ContactDetailsFragment overrides it to dial after the call
     * permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

}
