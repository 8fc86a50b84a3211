/*
 * Shows two road assistance call buttons, one for calls inside the country and one for calls from
 * outside it, using the country code and numbers passed in by the my car screen; if the code is
 * missing it returns there. The in-country label names the country in the display language. That
 * language is limited to English, German, French, Italian or Spanish, with English for any other.
 * The default locale is switched only while that label is formatted and is restored afterwards.
 * The back button is rewired to hide itself and both menus and go back to my car.
 */
package com.torlelor.uconnectmobile.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;

import java.util.Locale;

/**
 * Road assistance information/call.
 */
public class MyCarRoadAssistanceFragment extends NavigableFragment implements View.OnClickListener {

    private String roadInNumber;
    private String roadOutNumber;

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_car_road_in:
                AppDialogs.dialPhoneNumber(getActivity(), roadInNumber);
                break;
            case R.id.my_car_road_out:
                AppDialogs.dialPhoneNumber(getActivity(), roadOutNumber);
                break;
        }
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mycar_road_assistance, container, false);

        String countryCode;
        // Only the country code is required; the two numbers are read without checks and may be
        // null when handed to the dialer.
        if (getArguments() == null || (countryCode = getArguments().getString("COUNTRY_CODE")) == null) {
            getNavigator().navigateTo(MyCarFragment.class);
            return rootView;
        }

        roadInNumber = getArguments().getString("ROAD_ASSISTANCE_IN");
        roadOutNumber = getArguments().getString("ROAD_ASSISTANCE_OUT");

        // Init data.
        TextView inButton = (TextView) rootView.findViewById(R.id.my_car_road_in);

        Locale defLocale = Locale.getDefault();
        String language = Locale.getDefault().getLanguage();
        // E.g. a device set to Portuguese falls back to English, while Italian stays Italian; the
        // country name is then written in that language, so code IT with German gives "Italien".
        if (!(language.equalsIgnoreCase(Locale.ENGLISH.getLanguage()) || language.equalsIgnoreCase(Locale.GERMAN.getLanguage())
                || language.equalsIgnoreCase(Locale.FRENCH.getLanguage()) || language.equalsIgnoreCase(Locale.ITALIAN.getLanguage()) || language.equalsIgnoreCase("es"))) {
            language = Locale.ENGLISH.getLanguage();
        }

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        // The country name comes from a Locale built from the chosen language and the passed code,
        // which is why the default was set just before.
        inButton.setText(String.format(getString(R.string.my_car_assistance_in), new Locale(Locale.getDefault().getLanguage(), countryCode).getDisplayCountry()));

        configuration.locale = defLocale;
        // Restored right after the label, so later text uses the device's own locale again.
        Locale.setDefault(defLocale);

        inButton.setOnClickListener(this);
        rootView.findViewById(R.id.my_car_road_out).setOnClickListener(this);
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
}
