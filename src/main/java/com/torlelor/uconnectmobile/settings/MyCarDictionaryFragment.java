/*
 * Lays out the warnings received in a serialized argument as a row of icon views and opens a
 * detail screen for the tapped one. Each row view carries its Warning as its tag. The click
 * listener turns that warning into its position in the list and passes the position along with a
 * copy of all incoming arguments, so the detail screen receives both the list and the index.
 * Without the argument the screen goes straight back to my car.
 */
package com.torlelor.uconnectmobile.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.model.Warning;
import com.torlelor.uconnectmobile.toolbox.WarningsLoader;

import java.util.List;

/**
 * Warnings dictionary.
 */
public class MyCarDictionaryFragment extends NavigableFragment implements View.OnClickListener {

    private List<Warning> warnings;

    /**
     * indexOf compares with Warning.equals, so when equal warnings appear twice the first position
     * is passed.
     */
    private View.OnClickListener warningClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Warning warning = (Warning) view.getTag();
            int warningId = warnings.indexOf(warning);
            // Copying the incoming bundle keeps the WARNINGS list in the detail screen's arguments
            // alongside the new index.
            Bundle args = new Bundle(getArguments());
            args.putInt("WARNING_ID", warningId);
            getNavigator().navigateTo(WarningDetailFragment.class, args);
        }
    };

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mycar_dictionary, container, false);

        // A missing bundle or list navigates back and returns the bare inflated view, without
        // installing the back button or any rows.
        if (getArguments() == null || (warnings = (List<Warning>) getArguments().getSerializable("WARNINGS")) == null) {
            getNavigator().navigateTo(MyCarFragment.class);
            return rootView;
        }

        ((OnBoardActivity) getActivity()).setBackButtonVisible(true);
        ((OnBoardActivity) getActivity()).setBackButtonIcon(R.drawable.radio_shape);
        ((OnBoardActivity) getActivity()).setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((OnBoardActivity) getActivity()).setBackButtonVisible(false);
                ((OnBoardActivity) getActivity()).setFirstMenuVisible(false);
                ((OnBoardActivity) getActivity()).setSecondMenuVisible(false);
                getNavigator().navigateTo(MyCarFragment.class);
            }
        });

        ViewGroup warningList = (ViewGroup) rootView.findViewById(R.id.warning_list);
        for (Warning w : warnings) {
            warningList.addView(createWarningView(w));
        }

        return rootView;
    }

    private View createWarningView(Warning warning) {
        // Inflated with no parent, so the XML root's layout params are ignored and addView gives
        // the view the container's default params.
        View warningView = View.inflate(getActivity(), R.layout.list_item_horizontal_warning, null);
        ((ImageView) warningView.findViewById(R.id.warning_icon)).setImageBitmap(WarningsLoader.loadWarningIcon(getActivity(), warning.getImageId()));
        warningView.setTag(warning);
        warningView.setOnClickListener(warningClickListener);
        return warningView;
    }

    @Override public void onClick(View v) {

    }
}
