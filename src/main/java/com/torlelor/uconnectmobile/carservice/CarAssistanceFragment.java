/*
 * Offers two road-assistance numbers, read from the fragment arguments when the view is created,
 * and tapping either button opens a call-confirmation dialog for the matching number. Back, and a
 * start without arguments, both navigate to CarInfoFragment.
 */
package com.torlelor.uconnectmobile.carservice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.settings.NavigableFragment;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;

public class CarAssistanceFragment extends NavigableFragment implements View.OnClickListener
{
	/**
	 * Both numbers stay null until onCreateView finds arguments.
	 */
	private String assistanceInNumber;
	private String assistanceOutNumber;
	
	@Override
	public String getScreenTitle()
	{
		return UConnectApp.getAppContext().getString( R.string.my_car_contact_road_assistance );
	}

	@Override
	public boolean allowsBack()
	{
		// Back always navigates to the car info screen.
		getNavigator().navigateTo( CarInfoFragment.class );
		return true;
	}

	@Override
	public void onClick( View view )
	{
		switch ( view.getId() )
		{
			case R.id.road_assist_in:
				AppDialogs.showCallConfirmation(getActivity(), assistanceInNumber).show();
				break;
			
			case R.id.road_assist_out:
				AppDialogs.showCallConfirmation(getActivity(), assistanceOutNumber).show();
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState )
	{
		View root = inflater.inflate( R.layout.fragment_car_assistance_off, container, false );
		
		// Setting onClick behaviour
        root.findViewById(R.id.road_assist_in).setOnClickListener( this );
        root.findViewById(R.id.road_assist_out).setOnClickListener( this );
        
        // With no arguments there is nothing to call, so the screen leaves at once for car info;
        // the click listeners are still set and both numbers stay null.
        if ( getArguments() == null )
        {
            allowsBack();
        }
        else
        {
            this.assistanceInNumber = getArguments().getString( "ROAD_ASSISTANCE_IN" );
            this.assistanceOutNumber = getArguments().getString( "ROAD_ASSISTANCE_OUT" );
        }

		return root;
	}
}
