/*
 * Shows a title-less dialog that pages through a journey's details in a Gallery, with a row of
 * five pagination radio items kept in step with the selected page. Callers pass in the journey,
 * symbols, token, vehicle and market code through setters. setJourney, setSymbols and
 * setOnTipDialogListener use the adapter or map button, so they need onCreate to have run first,
 * which happens when the dialog is created or shown. setJourney starts a background check that
 * counts stored positions in the journey's time window and shows the map button only when there
 * are any. Pressing the button starts the map activity with the stored values as extras.
 */
package com.selledor.ecodrive.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.selledor.ecodrive.EcoMapActivity;
import com.selledor.ecodrive.R;
import com.selledor.ecodrive.ServiceHandler.LoginDataInterface;
import com.selledor.ecodrive.SessionBean;
import com.selledor.ecodrive.adapter.JourneyDetailsAdapter;
import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.integration.EcoDriveObjBean;
import com.selledor.ecodrive.model.Journey;
import com.selledor.ecodrive.securestore.CipherDBHandler;
import com.selledor.ecodrive.ui.listener.TipDialogListener;
import com.selledor.ecodrive.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class JourneyDetailsDialog extends Dialog {
	
	public static final String JOURNEY = "journey";
	public static final String TOKEN = "token";
	public static final String VEHICLE = "vehicle";
	
	private JourneyDetailsAdapter mAdapter;
	private Gallery mGallery;
	/**
	 * Has one slot per pagination item built in onCreate, with ids[i] = i, so a gallery position
	 * maps straight to the radio id to check.
	 */
	private int[] ids = new int[5];
	private Journey mJourney;
    private String mVehicle;
    private  String mMarketCode;
    private String mAuthToken;
	private HashMap<String, String> map;
	private Button mMapButton;
	
	private boolean displaysMapButton;

	public JourneyDetailsDialog(Context context) {
		super(context);
	}
	
	   /**
	    * Copies the current field values into the intent's extras. Any setter that has not been
	    * called leaves its extra null.
	    */
	   private Intent setExtra(Intent intentToEnrich) {
	        intentToEnrich.putExtra("ecodrive.extra.journey", mJourney);
	        intentToEnrich.putExtra("ecodrive.extra.auth.token", mAuthToken);
	        intentToEnrich.putExtra("ecodrive.extra.vehicle", mVehicle);
	        intentToEnrich.putExtra("ecodrive.extra.market_code", mMarketCode);
	        return intentToEnrich;
	    }
	
	public JourneyDetailsDialog(Context context, int theme) {
		super(context, theme);
	}
	
	protected JourneyDetailsDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ecodrive_dialog_journey_detail);
		mGallery = (Gallery) findViewById(R.id.gallery);
		mAdapter = new JourneyDetailsAdapter(this.getContext());
		// Passes whatever journey and symbols are already stored, which may still be null; the
		// setters later update the adapter directly.
		mAdapter.setJourney(mJourney);	
		mAdapter.setSymbols(map);
		mGallery.setAdapter(mAdapter);
		final RadioGroup econIndexGroup = (RadioGroup) findViewById(R.id.journey_details_pagination_group);
		// Builds five pagination items and gives each one's first child the id i, so that
		// econIndexGroup.check(ids[position]) selects the matching item.
		for (int i=0; i<5; i++) {
			LinearLayout itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.ecodrive_ecoindex_pagination_item, null);
			// In the super app build, recolours the footer and divider and swaps the pagination
			// selector drawable.
			if (Constants.LAUNCH_SUPER_APP) {
				LinearLayout contentFooter = (LinearLayout) findViewById(R.id.content_footer);
				contentFooter.setBackgroundColor(getContext().getResources().getColor(R.color.ecodrive_graphic_gray));
				LinearLayout line = (LinearLayout) findViewById(R.id.line);
				line.setBackgroundColor(getContext().getResources().getColor(android.R.color.darker_gray));
				itemLayout.getChildAt(0).setBackgroundResource(R.drawable.ecodrive_superapp_highlights_pagination_selector);
			}
			itemLayout.getChildAt(0).setId(i);
			ids[i] = i; 
			econIndexGroup.addView(itemLayout);
		}
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Clearing first makes sure only the item for the newly selected page stays
				// checked.
				econIndexGroup.clearCheck();
				econIndexGroup.check(ids[position]);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		//MAP button - show if for this Journey (time frame) there are stored positions
		mMapButton = (Button) findViewById(R.id.journey_show_map);
		// The super app build restyles the button here. The async task's onPostExecute may later
		// override the text colour.
		if(Constants.LAUNCH_SUPER_APP) {
			mMapButton.setBackgroundResource(R.drawable.ecodrive_show_map_normal);
			mMapButton.setTextColor(getContext().getResources().getColor(R.color.ecodrive_white));
		}
		
		mMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            //launch proper activity
                Intent i = new Intent(JourneyDetailsDialog.this.getContext(), EcoMapActivity.class);
                setExtra(i);
                JourneyDetailsDialog.this.getContext().startActivity(i);
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home both dismiss the dialog, and the key is still passed on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			this.dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Scrolls the gallery back to the first page, for example before the dialog is shown again.
	 */
	public void resetGallerySelection() {
		mGallery.setSelection(0);
	}
	
	public void setJourney(Journey journey, boolean displayMapButton) {
		Utils.d("START TIME: "+journey.getStartTime().getTimeInMillis());
		Utils.d("END TIME: "+journey.getEndTime().getTimeInMillis());
		
		// When the map button is wanted, the task decides its visibility after querying stored
		// positions; otherwise it is hidden at once.
		if (displayMapButton) {
			new ShowMapButtonAsyncTask().execute(journey);
		} else {
			mMapButton.setVisibility(View.INVISIBLE);
		}
		
		this.mJourney = journey;
		mAdapter.setJourney(journey);
	}
	
	public void setMarketCode(String marketCode) {
		this.mMarketCode = marketCode;
		
	}
	
	public void setOnTipDialogListener(TipDialogListener listener) {
		mAdapter.setTipDialogListener(listener);
	}
	
	public void setSymbols(HashMap<String, String> map) {
		this.map = map;
		mAdapter.setSymbols(this.map);
	}
	
	public void setToken(String authToken) {
		this.mAuthToken = authToken;
	}
	
	public void setVehicle(String vehicle) {
		this.mVehicle = vehicle;		
	}
	
	
	/**
	 * Hides the button, counts stored positions for the journey off the main thread, then shows
	 * and enables it or hides and disables it, depending on the count.
	 */
	private class ShowMapButtonAsyncTask extends AsyncTask<Journey, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			// hide button until the stored positions are checked
			mMapButton.setVisibility(View.INVISIBLE);			
		}
		
		@Override
		protected Boolean doInBackground(Journey... params) {
			Utils.d("ShowMapButtonAsyncTask START");
			int positionsFound = 0;
			Boolean showMapButton = false;
			Journey journey = params[0];
			Calendar calStart = journey.getStartTime();
			Calendar calEnd = journey.getEndTime();
			
			Utils.d("DATE START: "+(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).format(calStart.getTime()));
			Utils.d("DATE END: "+(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).format(calEnd.getTime()));
			Utils.d("DATE START MILLIS: "+calStart.getTimeInMillis());
			Utils.d("DATE END MILLIS: "+calEnd.getTimeInMillis());
			
			
			//considering "Available offset" at this time
			int offset = Calendar.getInstance().getTimeZone().getOffset(calStart.getTimeInMillis());
			Utils.d("offset: "+offset);
			Utils.d("start offset: "+(calStart.getTimeInMillis()-offset));
			Utils.d("end offset: "+(calEnd.getTimeInMillis()-offset));
			
			CipherDBHandler dbHandler = CipherDBHandler.getInstance();
			
			try {
			        // In the super app, the ids come from the session's ECO_DRIVE_OBJ. If the
			        // session map is null, positionsFound stays 0 and the button stays hidden.
			        if(Constants.LAUNCH_SUPER_APP){
			            final HashMap<String, Object> wristUsrInfoHashMap = SessionBean.getInstance().getSession();
			            if (wristUsrInfoHashMap != null) {
			                    EcoDriveObjBean ecoDriveObj = (EcoDriveObjBean) wristUsrInfoHashMap.get("ECO_DRIVE_OBJ");

			                    //use "offset" to convert the date to DB-included milliseconds
			                    positionsFound = dbHandler.getPathSize(ecoDriveObj.getFiatId(), ecoDriveObj.getVin(), calStart.getTimeInMillis()-offset, calEnd.getTimeInMillis()-offset);
                        }
                    }else{
                        // Outside the super app, the id comes from the local login data and is
                        // paired with a fixed VIN.
                        LoginDataInterface localLogin = LoginDataInterface.getInstance();
                        String fiatId = localLogin.getFiatId();
                        // fixed VIN outside the super app
                        String vin = "VIN_0001";
                        positionsFound = dbHandler.getPathSize(fiatId, vin, calStart.getTimeInMillis()-offset, calEnd.getTimeInMillis()-offset);
                    }
				// Any count above zero makes the button visible.
				if(positionsFound == 0){
					Utils.d("no positions found: NOT showing map button");
				}else{
					Utils.d(positionsFound+" positions found: NOT showing map button");
					showMapButton = true;
				}
				
				
			}catch (SQLiteException e) {
				Utils.d("ShowMapButtonAsyncTask EXCEPTION: "+e.getMessage());
			}
			
			return showMapButton;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			// True gives a visible, enabled button with white text. False gives an invisible,
			// disabled one with gray text.
			if(result){
				mMapButton.setVisibility(View.VISIBLE);
				mMapButton.setEnabled(true);
				mMapButton.setTextColor(Color.WHITE);
			}else{
				mMapButton.setVisibility(View.INVISIBLE);
				mMapButton.setEnabled(false);
				mMapButton.setTextColor(Color.GRAY);
			}
			super.onPostExecute(result);
		}
		
	}
	
}
