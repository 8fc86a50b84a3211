/*
 * Shows a gallery of brand logos and starts the add-car wizard for the logo the user taps.
 * onCreate reads the token, model and colour responses from the launching intent. It adds one logo
 * per brand whose model list is non-empty, then builds the screen around that adapter. A tap
 * starts AddCarActivityNewRegistry for result with the same token, models, colours and the brand
 * code. That activity's result code becomes this screen's result, and this screen then finishes.
 * The two arrow images move the gallery selection one step, and setUpArrows hides whichever arrow
 * cannot move further.
 */
package com.selledor.ecodrive;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selledor.ecodrive.adapter.MergedVehicle;
import com.selledor.ecodrive.adapter.BrandLogoAdapter;
import com.selledor.ecodrive.integration.EcoDriveObjBean;
import com.selledor.ecodrive.model.Driver;
import com.selledor.ecodrive.model.Vehicle;
import com.selledor.ecodrive.model.service.registry.GetAllColoursResponse;
import com.selledor.ecodrive.model.service.registry.GetAllModelsResponse;
import com.selledor.ecodrive.model.service.registry.GetLastVersionNumberResponse;
import com.selledor.ecodrive.model.service.user.GetUserResponse;
import com.selledor.ecodrive.ui.AddDriverDialog;
import com.selledor.ecodrive.util.Log;
import com.selledor.ecodrive.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

// *************************************************************************************************
// Eco:Drive integration with FIAT App
// *************************************************************************************************
/**
 * This class shows the available vehicle brands and starts the add car wizard for the chosen one.
 */
public class SelectBrandActivity extends EcoActivity {

	private static final String TAG = SelectBrandActivity.class.getName();
	
	// *********************************************************************************************
	// PRIVATE
	// *********************************************************************************************

	/**
	 * Car dialoges.
	 */
	private static final int DIALOG_DELETE_CAR = 0;
	private static final int DIALOG_NO_CARS = 1;

	/**
	 * Add driver dialog.
	 */
	private static final int DIALOG_ADD_DRIVER = 4;

	/**
	 * Logout dialog.
	 */
	private static final int DIALOG_LOGOUT = 2;

	/**
	 * New driver added dialog.
	 */
	private static final int DIALOG_NEW_DRIVER_ADDED = 3;

	/**
	 * General message dialog.
	 */
	private static final int DIALOG_RESPONSE_MESSAGE = 5;

	/**
	 * Menu command ids.
	 */
	private static final int MENU_LOGOUT = Menu.NONE + 0;
	private static final int MENU_SETTINGS = Menu.NONE + 1;
	private static final int MENU_UPDATE = Menu.NONE + 2;

	/**
	 * Bundle attributes.
	 */
	private static final String BUNDLE_NAME = "bundle_name";
	private static final String BUNDLE_VEHICLE = "VEHICLE";

	/**
	 * Gallery selected state index.
	 */
	private static final String GALLERY_INDEX_SELECTED = "gallery_index_selected";

	/**
	 * Expression to find DRM files stored.
	 */
	private static String DRM_FILE_EXPRESSION = "eddrm.*";
	private static final String FILE_EXTENSION = ".bin";

	/**
	 * Arrow buttons of the car gallery and the logo.
	 */
	private ImageView mImageViewForward;
	private ImageView mImageViewBack;
	private ImageView mImageViewLogo;

	/**
	 * User's authentication token.
	 */
	private String mAuthToken;

	/**
	 * User's response.
	 */
	private GetUserResponse mGetUserResponse;

	private MergedVehicle mergedVehicleSuperApp;
	
	/**
	 * Vehicle created to transport vehicle information between methods. 
	 */
	private Vehicle mTempVehicle;

	/**
	 * Number of fiat non professional car models.
	 */
	private int mFiatCarNoProfessionalSize;
	/**
	 * Number of fiat professional car models.
	 */
	private int mFiatCarProfessionalSize;
	private int mJeepSize;
	private int mLanciaSize;
	private int mIndexCarFiatProfessional;
	private int mIndexCarNoProfessionalFiat;

	/**
	 * Stores the gallery car id selected, in case of some intent goes wrong.
	 */
	private int mGalleryIndexCarChoice;
	/**
	 * Gallery picturing the cars
	 */
	private Gallery mGalleryCar;
	/**
	 * List of FIAT car models.
	 */
	private GetAllModelsResponse mGetAllModelsResponse;
	/**
	 * List of car colors.
	 */
	private GetAllColoursResponse mGetAllColoursResponse;

	/**
	 * CarGallery's adapter.
	 */
	private BrandLogoAdapter mVehicleAdapter;
	private TextView mTextViewTitle;
	private int mIndexGallerySelected;
	/**
	 * Position of the gallery's current selection. It is re-read from getSelectedItemPosition on
	 * every selection change and arrow tap, so it can be -1 when nothing is selected; setUpArrows
	 * decides arrow visibility from it.
	 */
	private int mIntIterator;
	/**
	 * Vehicle to operate hold the car's information for querying or deleting.
	 */
	protected Vehicle mVehicleOperation;

	private int mBackClick = 0;

	private Button mButtonAddCar;

	private Button mButtonRemoveCar;

	private boolean mUConnectCarWizard;

	private Driver[] mDrivers;

	private GetLastVersionNumberResponse lastVersionNumberRequest;
	
	private boolean mIsProfessional;

	private ArrayList<String> mNipList, mNipNotAssociatedList;

	private boolean mIsNipAlreadyChecked;

	private boolean mAddCarActivityLaunched;

	private int contEcoIndexSpecId = 0;

	private Context mContext;

	/**
	 * Obtain all extra about fiat car's type, color and user.
	 */
	private void getExtra() {
		// These are the same extra keys the tap handler later puts on the wizard intent, so the
		// values read here are handed on under the same names.
		mAuthToken = getIntent().getStringExtra("ecodrive.extra.auth.token");
		// Stays null when the launching intent has no such extra; onCreate checks for null before
		// counting models.
		mGetAllModelsResponse = (GetAllModelsResponse) getIntent().getSerializableExtra(
				"ecodrive.extra.car.model");
		mGetAllColoursResponse = (GetAllColoursResponse) getIntent().getSerializableExtra(
				"ecodrive.extra.car.colour");

		// Check if we are in Uconnect car wizard
		mUConnectCarWizard = getIntent().getBooleanExtra("ecodrive.extra.uconnect_car", false);

	}

	/**
	 * Created here when the field is initialised and replaced by a new Handler in onCreate.
	 */
	private Handler mHandler = new Handler();
	private HashMap<String,Object> session;
	private EcoDriveObjBean ecoDriveObj;
	
	/**
	 * Chooses arrow visibility from mIntIterator and the logo count. With 0 or 1 logos both arrows
	 * are hidden. At position 0 only forward shows, and at the last position only back shows; in
	 * between both show. Example with 3 logos: position 2 shows only back. With -1 (no selection)
	 * and at least 2 logos, neither end test matches, so both arrows show.
	 */
	private void setUpArrows() {

		if (mVehicleAdapter.getCount() == 0 || mVehicleAdapter.getCount() == 1) {

			mImageViewBack.setClickable(false);
			mImageViewBack.setVisibility(View.INVISIBLE);
			mImageViewForward.setClickable(false);
			mImageViewForward.setVisibility(View.INVISIBLE);

		} else {

			if (mIntIterator == 0 && mVehicleAdapter.getCount() > 0) {
				mImageViewBack.setClickable(false);
				mImageViewBack.setVisibility(View.INVISIBLE);
				mImageViewForward.setClickable(true);
				mImageViewForward.setVisibility(View.VISIBLE);
			} else if (mIntIterator == mVehicleAdapter.getCount() - 1) {
				mImageViewForward.setClickable(false);
				mImageViewForward.setVisibility(View.INVISIBLE);
				mImageViewBack.setClickable(true);
				mImageViewBack.setVisibility(View.VISIBLE);
			} else {
				mImageViewBack.setClickable(true);
				mImageViewBack.setVisibility(View.VISIBLE);
				mImageViewForward.setClickable(true);
				mImageViewForward.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Inflates the layout, centres the gallery, wires its tap and selection listeners, attaches
	 * mVehicleAdapter and then wires both arrows. mVehicleAdapter must already be built and
	 * filled, because it is attached here and every listener reads it.
	 */
	private void setupLayout() {

		Utils.d("setupLayout START");

		setContentView(R.layout.ecodrive_cars);

		mImageViewLogo = (ImageView) findViewById(R.id.logo_image);
		mTextViewTitle = (TextView) findViewById(R.id.your_car);
		mGalleryCar = (Gallery) findViewById(R.id.gallery_car);
		mGalleryCar.setVisibility(View.VISIBLE);

		// The cast needs the gallery's parent in the layout to be a RelativeLayout;
		// setLayoutParams is called again so the added centring rule takes effect.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mGalleryCar
				.getLayoutParams();
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		mGalleryCar.setLayoutParams(layoutParams);

		mGalleryCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position,
					final long id) {

				try {

					Log.d(SelectBrandActivity.class.getPackage().getName(),
							"setOnItemClickListener");

					// SUPERAPP integration: in this method we start with
					// "Add Vehicle wizard" (the second step)
					MergedVehicle mergedVehicle = (MergedVehicle) mGalleryCar.getAdapter().getItem(
							position);
					// The brand is read from the tapped gallery item. Its commercial name,
					// for example FIAT_PROFESSIONAL, becomes the brand code for the wizard.
					final String brandCode = mergedVehicle.getModelCommercialName();
					// The wizard is started for result so that onActivityResult can pass its
					// outcome back and close this screen.
					final Intent intent = new Intent(SelectBrandActivity.this,
							AddCarActivityNewRegistry.class);
					intent.putExtra("ecodrive.extra.auth.token", mAuthToken);
					intent.putExtra("ecodrive.extra.car.model", mGetAllModelsResponse);
					intent.putExtra("ecodrive.extra.car.colour", mGetAllColoursResponse);
					intent.putExtra("ecodrive.extra.brand_code", brandCode);
					startActivityForResult(intent, REQUEST_CODE_ADDCAR);

				} catch (Exception e) {

					// Any exception while reading the item or starting the wizard ends here: a
					// message is shown, the progress indicator is hidden and no activity is
					// started.
					Utils.hardLong("Error: " + e.getMessage());
					hideProgress();
				}

			}
		});

		mGalleryCar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Selection can change by swiping as well as by the arrows, so the position is
				// taken from the gallery rather than tracked separately.
				mIntIterator = mGalleryCar.getSelectedItemPosition();
				setUpArrows();

			}

			@Override
			public void onNothingSelected(AdapterView< ?> parent) {
			}

		});

		// The adapter is attached only after the listeners are set.
		mGalleryCar.setAdapter(mVehicleAdapter);

		mImageViewForward = (ImageView) findViewById(R.id.arrow_right);

		mImageViewForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The current position is read from the gallery again before stepping. It advances
				// only when it is not already last; for example, with 4 logos, position 3 stays at
				// 3. setUpArrows runs in either case.
				mIntIterator = mGalleryCar.getSelectedItemPosition();

				if (mIntIterator >= 0 && mIntIterator < mVehicleAdapter.getCount() - 1) {
					mIntIterator++;

					mGalleryCar.setSelection(mIntIterator);
				}

				setUpArrows();

			}
		});

		mImageViewBack = (ImageView) findViewById(R.id.arrow_left);

		mImageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Steps back only from position 1 or later, so position 0 or -1 (no selection)
				// leaves the gallery unchanged before the arrows are refreshed.
				mIntIterator = mGalleryCar.getSelectedItemPosition();

				if (mIntIterator >= 1 && mIntIterator < mVehicleAdapter.getCount()) {
					mIntIterator--;

					mGalleryCar.setSelection(mIntIterator);
				}

				setUpArrows();
			}
		});

		Utils.d("setupLayout END");

	}

	// *********************************************************************************************
	// PROTECTED
	// *********************************************************************************************

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the add-car request is handled here. Whatever result code the wizard returns is
		// copied onto this activity, without the data intent, and the brand screen closes.
		if (requestCode == REQUEST_CODE_ADDCAR) {

			setResult(resultCode);

			finish();

		}

		// The superclass still receives every result, including the add-car one just handled.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		getExtra();

		mHandler = new Handler();

		// Without a models response all four counts keep their default of 0. In that case no logo
		// is added and setUpArrows hides both arrows.
		if (mGetAllModelsResponse != null) {

			mFiatCarNoProfessionalSize = mGetAllModelsResponse.getRetailModels().size();
			mFiatCarProfessionalSize = mGetAllModelsResponse.getProfessionalModels().size();
			mJeepSize = mGetAllModelsResponse.getAllJeepModels().size();
			mLanciaSize = mGetAllModelsResponse.getAllLanciaModels().size();
		}

		mVehicleAdapter = new BrandLogoAdapter(this);
		
		// These same two instances are passed to every MergedVehicle built below.
		com.selledor.ecodrive.model.registry.Vehicle vehicleRegistry = new com.selledor.ecodrive.model.registry.Vehicle();
		Vehicle vehicleStub = new Vehicle();
		
		Log.i("TAG", "mFiatCarNoProfessionalSize: " + mFiatCarNoProfessionalSize);

		// A brand logo is added only when that brand has at least one model, in the order of these
		// checks: FIAT, FIAT_PROFESSIONAL, JEEP, LANCIA. For example, if only the retail and Jeep
		// lists are non-empty, the gallery gets the FIAT and JEEP entries.
		if (mFiatCarNoProfessionalSize > 0) {
			MergedVehicle mergedVehicleSuperApp = new MergedVehicle(vehicleRegistry, vehicleStub);
			// Each brand gets a fixed model id. The commercial name set here is what the tap
			// handler sends as the brand code.
			mergedVehicleSuperApp.setModelId("334");
			mergedVehicleSuperApp.setModelCommercialName("FIAT");
			mVehicleAdapter.addModel(mergedVehicleSuperApp);
		}

		if (mFiatCarProfessionalSize > 0) {
			MergedVehicle mergedVehicleSuperApp = new MergedVehicle(vehicleRegistry, vehicleStub);
			mergedVehicleSuperApp.setModelId("8");
			mergedVehicleSuperApp.setModelCommercialName("FIAT_PROFESSIONAL");
			mVehicleAdapter.addModel(mergedVehicleSuperApp);
		}

		if (mJeepSize > 0) {
			MergedVehicle mergedVehicleSuperApp = new MergedVehicle(vehicleRegistry, vehicleStub);
			mergedVehicleSuperApp.setModelId("609");
			mergedVehicleSuperApp.setModelCommercialName("JEEP");
			mVehicleAdapter.addModel(mergedVehicleSuperApp);
		}

		if (mLanciaSize > 0) {
			MergedVehicle mergedVehicleSuperApp = new MergedVehicle(vehicleRegistry, vehicleStub);
			mergedVehicleSuperApp.setModelId("402");
			mergedVehicleSuperApp.setModelCommercialName("LANCIA");
			mVehicleAdapter.addModel(mergedVehicleSuperApp);
		}
				
		// The layout is built only after all logos are added, because setupLayout attaches this
		// adapter to the gallery.
		setupLayout();

	}

	/**
	 * This method sets up the dialogs.
	 * 
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog,
	 *      android.os.Bundle)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// The delete-car and no-cars cases change nothing. The add-driver case requires args to
		// hold a Vehicle under BUNDLE_VEHICLE and a name under BUNDLE_NAME.
		switch (id) {
		case DIALOG_DELETE_CAR: {

			break;

		}
		case DIALOG_NO_CARS: {

			break;

		}

		case DIALOG_ADD_DRIVER: {
			AddDriverDialog addDriverDialog = (AddDriverDialog) dialog;
			/** Setting vehicle and its name for displaying. */
			addDriverDialog.setVehicle((Vehicle) args.getSerializable(BUNDLE_VEHICLE));
			addDriverDialog.setVehicleName(args.getString(BUNDLE_NAME));
			break;
		}
		default:
			break;
		}
		super.onPrepareDialog(id, dialog, args);
	}

	/**
	 * Only the models response is read back from the saved state here.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Fiat Models
		mGetAllModelsResponse = (GetAllModelsResponse) savedInstanceState
				.getSerializable("ecodrive.extra.car.model");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The user key is written as null when there is no user response, so the key is present
		// either way. A missing progress message id is saved as -1. The gallery position is stored
		// under GALLERY_INDEX_SELECTED.
		super.onSaveInstanceState(outState);
		// UserResponse
		if (mGetUserResponse != null) {
			outState.putSerializable(USER, mGetUserResponse);
		} else {
			outState.putSerializable(USER, null);
		}
		// Fiat Models
		outState.putSerializable("ecodrive.extra.car.model", mGetAllModelsResponse);
		// Progress Dialog Shown ?
		outState.putBoolean("progress.shown", progressShown);
		// Progress Dialog Message ?
		if (idProgressBarMessage == null) {
			outState.putInt("progress.message", -1);
		} else {
			outState.putInt("progress.message", idProgressBarMessage);
		}

		// mGalleryCar is assigned in setupLayout during onCreate.
		outState.putInt(GALLERY_INDEX_SELECTED, mGalleryCar.getSelectedItemPosition());

	}

	/**
	 * Matches the request code used when the wizard is started and checked in onActivityResult.
	 */
	private static final int REQUEST_CODE_ADDCAR = 0;
	private static final int REQUEST_CODE_ADDCAR_UCONNECT = 1;
	private static final int REQUEST_CODE_SELECTEDCAR_UCONNECT = 2;
	private static final String USER = "user";

}
