/*
 * Shows the customer care screen with a single call button that dials a number from a string
 * resource. It also rewires the host activity's back button so that it hides itself and both
 * menus, then returns to the my car screen.
 */
package com.torlelor.uconnectmobile.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;

/**
 * Customer care info/call.
 */
public class MyCarCustomerCareFragment extends NavigableFragment implements View.OnClickListener {

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mycar_customer_care, container, false);
        // The fragment itself handles this click and dispatches on the view id.
        rootView.findViewById(R.id.my_car_call).setOnClickListener(this);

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

        return rootView;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_car_call:
                // The number is a string resource, so it can differ by resource configuration.
                AppDialogs.dialPhoneNumber(getActivity(), getString(R.string.mycar_CALL_CENTER_00));
                break;
        }
    }
}
