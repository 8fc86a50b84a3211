package com.torlelor.uconnectmobile.toolbox;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Navigation between the fragments of a host activity (FragmentHostActivity implements it).
 * clearBackStack and goBack hide and show the host's progress indicator, navigateToTag shows a
 * short message.
 */
public interface Navigator {

    void clearBackStack();

    void goBack();

    void navigateTo(Class<? extends Fragment> fragment);

    void navigateTo(Class<? extends Fragment> fragment, Bundle arguments);

    void navigateTo(Class<? extends Fragment> fragment, Bundle arguments, boolean force);

    void navigateTo(Fragment fragment);

    void navigateToTag(String tag);
}
