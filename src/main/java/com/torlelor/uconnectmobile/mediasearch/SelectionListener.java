/*
 * Callback that receives the next fragment to show and its origin.
 */
package com.torlelor.uconnectmobile.mediasearch;

import com.torlelor.uconnectmobile.settings.NavigableFragment;

public interface SelectionListener {
    void onSelected(NavigableFragment next, BaseSearchFragment current);

}
