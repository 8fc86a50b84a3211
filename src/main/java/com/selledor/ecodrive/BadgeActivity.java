/*
 * Shows the won-badge grid for one vehicle, using the vehicle id and auth token passed in by
 * intent. On resume in demo mode, it parses a bundled JSON response straight into the grid.
 * Otherwise, if no badge map is loaded yet, BadgeTask reads the vehicle's local badge row off the
 * main thread. If no local entry is true, it only fetches the server list; otherwise it first
 * uploads the true entries as indices, rewrites them locally, and then fetches. Each fetch result
 * or error is posted to the activity's own handler, which fills the grid or shows a closing alert
 * and dismisses the loading dialog that onCreate opened.
 */
package com.selledor.ecodrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selledor.ecodrive.adapter.BadgeAdapter;
import com.selledor.ecodrive.badge.BadgeMapping;
import com.selledor.ecodrive.badge.BadgeStore;
import com.selledor.ecodrive.brandization.BrandManager;
import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.integration.EcoDriveObjBean;
import com.selledor.ecodrive.model.service.user.GetMobileWonBadgesRequest;
import com.selledor.ecodrive.model.service.user.GetMobileWonBadgesResponse;
import com.selledor.ecodrive.model.service.user.SetMobileWonBadgesRequest;
import com.selledor.ecodrive.net.Fault;
import com.selledor.ecodrive.net.NetworkService;
import com.selledor.ecodrive.net.NetworkServiceListener;
import com.selledor.ecodrive.ui.BadgeDialog;
import com.selledor.ecodrive.util.Utils;

import java.util.HashMap;

public class BadgeActivity extends EcoActivity {

	/**
	 * Managed-dialog id for the badge detail dialog; the tapped position and flag reach it through
	 * the showDialog bundle.
	 */
	private static final int DIALOG_BADGE = 1;

	private BadgeStore mBadgeStore;
	private GridView mGridViewBadges;
	/**
	 * Both are read from the intent in onCreate and reused for every local read and server call.
	 */
	private String mStringVehicle, mAuthToken;
	/**
	 * Stays null until a server or demo response fills it; onResume treats null as the signal to
	 * start loading, and the click handler sets the flag false when it is null or empty.
	 */
	private HashMap<String,Boolean> mHashMapBadges;
	protected BadgeDialog mDialogBadge;
	/**
	 * Loading dialog opened at the end of onCreate and dismissed by whichever fetch path finishes,
	 * or by the error alert.
	 */
	private ProgressDialog dialog;

	private static final String EXTRA_BRAND_CODE = "brand_code";
	String brandCode;
	
	/**
	 * Created in onCreate; this field, not the base class handler, carries the UI work of the
	 * network callbacks.
	 */
	private Handler handler; 

	// INDEX BADGE EXTRA
	private static final String EXTRA_INDEX_BADGE = "badge_index";

	// LOCK BADGE
	private static final String EXTRA_LOCK_BADGE = "badge_lock";

	/**
	 * Shared session map; its ECO_DRIVE_OBJ entry supplies ecoDriveObj in onCreate and again in
	 * each onResume.
	 */
	protected HashMap<String, Object> session = SessionBean.getInstance().getSession();
	protected EcoDriveObjBean ecoDriveObj;

	/**
	 * Sets brandCode for the adapter and the badge dialog. In super-app mode it maps the session
	 * object's code through BrandManager, and leaves brandCode null if that object is missing.
	 * Otherwise it looks up the intent code in Constants.checkBrandCode and uses a fixed default
	 * when the code is absent or unknown.
	 */
	private void getbrandCode() {
		String code = null;
		if(Constants.LAUNCH_SUPER_APP) {
				if(ecoDriveObj!=null) {
					code=ecoDriveObj.getBrandCode();
					brandCode= BrandManager.getEnumFromBrandCode(code).toString();
				}
		} else {
			code=this.getIntent().getStringExtra("ecodrive.extra.brand_code");
			if(Constants.checkBrandCode.get(code)!=null) {
				brandCode= String.valueOf(Constants.checkBrandCode.get(code));
			} else {
				brandCode= "FIAT";
			}
		}
	}
	
	/**
	 * Reads the local badge row off the main thread; onPostExecute, back on the main thread, then
	 * chooses between a plain fetch and an upload followed by a fetch.
	 */
	private class BadgeTask extends AsyncTask<String, Void, HashMap<String, Boolean>> {

		private Context context;

		public BadgeTask(Context context) {
			this.context = context;
		}

		@Override
		protected HashMap<String, Boolean> doInBackground(String... params) {
			return mBadgeStore.getRow(mStringVehicle);
		}

		@Override
		protected void onPostExecute(HashMap<String, Boolean> result) {
			// Counts the true entries so the index array has exactly that size. Example: newbie
			// and traveller true, all others false, gives 2.
			int lenght = 0;
			for(String key : result.keySet()) {
				if (result.get(key)) {
					lenght++;
				}
			}

			// Nothing won locally means nothing to upload, so only the server list is fetched.
			if (lenght == 0) {
				 performGetMobileBadges(mAuthToken, mStringVehicle);
			} else {
				// Each true entry appends its fixed index in this order: newbie 0, driving_king 1,
				// traveller 2, drive_greenlover 3, drive_social 4. The example above yields [0,
				// 2].
				int[] badgesArray = new int[lenght];
				int index = 0;
				if(result.get("newbie")) {
					badgesArray[index] =  0; index++;

				}
				if(result.get("driving_king")) {
					badgesArray[index] =  1; index++;
				}
				if(result.get("traveller")) {
					badgesArray[index] =  2; index++;
				}
				if(result.get("drive_greenlover")) {
					badgesArray[index] =  3; index++;
				}
				if(result.get("drive_social")) {
					badgesArray[index] =  4; index++;
				}

				performSetMobileBadges(mAuthToken, mStringVehicle, badgesArray);
			}
		}
	}


	/**
	 * Service Coummunications
	 **/

	protected String mStringBadgeChoice = null;

	/**
	 * Asks the server for the vehicle's won badges in the current language. On success the
	 * response becomes the badge map shown in the grid; every failure callback logs and calls
	 * showErrorMessage. The parameters hide the fields of the same name.
	 */
	private void performGetMobileBadges(String mAuthToken, String mStringVehicle) {
        Utils.d("EcoDrive performGetMobileBadges");
		final GetMobileWonBadgesRequest request = new GetMobileWonBadgesRequest();
		request.setAuthToken(mAuthToken);
		request.setVehicleId(mStringVehicle);
		request.setLanguage(Utils.getLanguageCode());
		request.setListener(new NetworkServiceListener<GetMobileWonBadgesResponse>() {
			public void requestPerformed(final GetMobileWonBadgesResponse result) {
				Utils.d("EcoDrive GetMobileWonBadgesRequest performed");
				// The grid and dialog are touched only inside handler.post, which runs the work on
				// the main thread that created the handler in onCreate.
				handler.post(new Runnable() {
					@Override
					public void run() {
						mHashMapBadges = mBadgeStore.getRow(result);
						mGridViewBadges.setAdapter(new BadgeAdapter(BadgeActivity.this,mHashMapBadges,brandCode));
						dialog.dismiss();
					}
				});
			}
			public void requestFailed(int error) {
				Utils.d("EcoDrive GetMobileWonBadgesRequest failed " + error);

                showErrorMessage();
			}
			public void requestFailed(Throwable e) {
				Utils.d("EcoDrive " + e);

                showErrorMessage();
			}
			@Override
			public void requestFault(Fault fault) {
				Utils.d("EcoDrive GetMobileWonBadgesRequest failed " + fault.getFault());

                showErrorMessage();
			}
		});

		NetworkService.getInstance().executeRequest(request);
	}

    /**
     * Posts to the handler so the alert is built on the main thread. The loading dialog is
     * dismissed first, and OK on the non-cancelable alert closes the activity.
     */
    private void showErrorMessage() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(BadgeActivity.this);
                builder.setMessage(R.string.ecodrive_alert_server_error)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

	/**
	 * Uploads the won badge indices. On success, the five local entries are rewritten with 0 and
	 * the server list is fetched. Failures are logged and shown as an error alert, and no fetch follows.
	 */
	private void performSetMobileBadges(String mAuthToken, String mStringVehicle, int[] badgesArray) {

        Utils.d("EcoDrive performSetMobileBadges");

		final SetMobileWonBadgesRequest request = new SetMobileWonBadgesRequest();
		request.setAuthToken(mAuthToken);
		request.setVehicleId(mStringVehicle);
		request.setBadges(badgesArray);
        request.setLanguage(Utils.getLanguageCode());
		request.setListener(new NetworkServiceListener<Void>() {
			public void requestPerformed(Void result) {
                Utils.d("EcoDrive SetMobileWonBadgesRequest performed");

				// The fields are reached through BadgeActivity.this because the method's
				// parameters hide them; the follow-up fetch starts only after all five writes.
				mBadgeStore.addItem("newbie", BadgeActivity.this.mStringVehicle, 0);
				mBadgeStore.addItem("drive_social", BadgeActivity.this.mStringVehicle, 0);
				mBadgeStore.addItem("traveller", BadgeActivity.this.mStringVehicle, 0);
				mBadgeStore.addItem("driving_king", BadgeActivity.this.mStringVehicle, 0);
				mBadgeStore.addItem("drive_greenlover", BadgeActivity.this.mStringVehicle, 0);
				performGetMobileBadges(BadgeActivity.this.mAuthToken, BadgeActivity.this.mStringVehicle);
			}
			public void requestFailed(int error) {
                Utils.d("EcoDrive SetMobileWonBadgesRequest failed " + error);

                showErrorMessage();
			}
			public void requestFailed(Throwable e) {
                Utils.d("EcoDrive " + e);

                showErrorMessage();
			}
			@Override
			public void requestFault(Fault fault) {
                Utils.d("EcoDrive SetMobileWonBadgesRequest failed " + fault.getFault());

                showErrorMessage();
			}
		});

		NetworkService.getInstance().executeRequest(request);
	}

	/** Activity Life Stages **/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra leaves the value null, and it is passed along as null to the requests.
		mStringVehicle = getIntent().getStringExtra("ecodrive.extra.vehicle");
		mAuthToken = getIntent().getStringExtra("ecodrive.extra.auth.token");

		ecoDriveObj = (EcoDriveObjBean)session.get("ECO_DRIVE_OBJ");
		// brandCode must be set before the grid adapter or badge dialog is built, and getbrandCode
		// needs ecoDriveObj from the line above.
		getbrandCode();

		setContentView(R.layout.ecodrive_badges);

		// header exists only in super-app mode, because only then does the base setContentView
		// inflate it; here it is hidden and the title area is restyled.
		if(Constants.LAUNCH_SUPER_APP) {
			header.setVisibility(View.GONE);
			
			LinearLayout linearTitle = (LinearLayout) findViewById(R.id.ll_title_ecoville);
			linearTitle.setBackgroundColor(getResources().getColor(R.color.ecodrive_graphic_blue));
			TextView ecoModeTitle = (TextView) findViewById(R.id.tv_ecobadge_textView);
			ecoModeTitle.setTextColor(getResources().getColor(R.color.ecodrive_green));
			
			LinearLayout contentLinear = (LinearLayout) findViewById(R.id.content_badges);
			contentLinear.setBackgroundColor(getResources().getColor(R.color.ecodrive_white));
		}
		
		// Created here so it exists before onResume, where BadgeTask and the demo path first use
		// it.
		mBadgeStore = new BadgeStore(BadgeActivity.this);

		mGridViewBadges = (GridView)findViewById(R.id.gv_ecobadge_gridView);
		mGridViewBadges.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
					Bundle bundle = new Bundle();
					bundle.putInt(EXTRA_INDEX_BADGE, position);
					// With a loaded map, the flag follows the won state of the badge name at this
					// grid position; with no map yet, the flag is false.
					if(mHashMapBadges != null && mHashMapBadges.size()>0) {
						if (mHashMapBadges.get(BadgeMapping.mBadgesName[position])) {
							bundle.putBoolean(EXTRA_LOCK_BADGE, true);
							showDialog(DIALOG_BADGE, bundle); 
						} else {
							bundle.putBoolean(EXTRA_LOCK_BADGE, false);
							showDialog(DIALOG_BADGE, bundle);
						}
					} else {
						bundle.putBoolean(EXTRA_LOCK_BADGE, false);
						showDialog(DIALOG_BADGE, bundle);
					}
			}
		});

		Utils.getTypeface(getApplicationContext(), "Franks.ttf");
		TextView tvTitle = null;
		tvTitle = (TextView)findViewById(R.id.tv_badge_title);
		
		TextView tvTitle2 = null;
		tvTitle2 = (TextView)findViewById(R.id.tv_ecobadge_textView);
		

		// Created last, but onResume runs after onCreate, so the handler and loading dialog both
		// exist before any loading starts.
		handler = new Handler();
		dialog = ProgressDialog.show(this, "", getResources().getString(R.string.ecodrive_loading), true);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		switch(id) {
		case DIALOG_BADGE:
			return new BadgeDialog(this, brandCode);
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
		switch(id) {
		case DIALOG_BADGE:
			int position = bundle.getInt(EXTRA_INDEX_BADGE);
			boolean lock = bundle.getBoolean(EXTRA_LOCK_BADGE);
			((BadgeDialog)dialog).setBadge(position,lock);  
			return;
	}
		super.onPrepareDialog(id, dialog, bundle);
	}

	@Override
	protected void onResume() {
	
		ecoDriveObj = (EcoDriveObjBean)session.get("ECO_DRIVE_OBJ");
		// Demo mode skips the network and the local row: the bundled JSON is parsed as if it were
		// a server response. Any exception is only logged, and the grid and loading dialog are
		// left unchanged.
		if(ecoDriveObj!=null && ecoDriveObj.isDemoMode()) {

			NetworkService serv = NetworkService.getInstance();
			try {
				String jsonMessage = Utils.loadJSONFromFileToString((Activity)ecoDriveObj.getDelegate(), R.raw.ecodrive_getmobilewonbadges);
				Utils.hardLong("JSON READ FROM FILE ecodrive_getmobilewonbadges: " +jsonMessage);
				GetMobileWonBadgesResponse getmobile = serv.readFromInputStream(GetMobileWonBadgesResponse.class, NetworkService.convertStringToStream(jsonMessage));

				mHashMapBadges = mBadgeStore.getRow(getmobile);
					mGridViewBadges.setAdapter(new BadgeAdapter(BadgeActivity.this,mHashMapBadges,brandCode));
					dialog.dismiss();
			}
			catch (Exception e) {
				Utils.hardLong("Exception: " + e.getMessage());
			}
		}
		else {

			// A loaded map means an earlier load finished, so returning to this screen does not
			// reload.
			if(mHashMapBadges == null)
				new BadgeTask(BadgeActivity.this).execute(mStringVehicle);
		}
		super.onResume();
	}

}
