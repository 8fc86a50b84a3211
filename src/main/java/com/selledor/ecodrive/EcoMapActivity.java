/*
 * Shows on a Google map the GPS path of one journey, or of up to four of the latest journeys from
 * an array, with the points read from CipherDBHandler. onCreate reads the intent extras, the
 * market symbols and the map fragment, and onResume then picks how to draw. An array goes through
 * showLastRoutePath. A single journey goes through GetPathTask in the background. With no data,
 * the no-GPS dialog opens and closing it finishes the activity. The query methods store the
 * fetched points in mStartEndPointList, which setZoomMap reads to place start and finish markers
 * and fit the camera. Menu items and soft-menu buttons clear the map and redraw the path as a line
 * or as points.
 */
package com.selledor.ecodrive;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selledor.ecodrive.ServiceHandler.LoginDataInterface;
import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.integration.EcoDriveObjBean;
import com.selledor.ecodrive.location.SynchService;
import com.selledor.ecodrive.map.MySupportMapFragment;
import com.selledor.ecodrive.map.OnTapMapListener;
import com.selledor.ecodrive.model.Journey;
import com.selledor.ecodrive.model.SymbolMap;
import com.selledor.ecodrive.securestore.CipherDBHandler;
import com.selledor.ecodrive.ui.EcoTipDialog;
import com.selledor.ecodrive.ui.JourneyDetailsDialog;
import com.selledor.ecodrive.ui.listener.TipDialogListener;
import com.selledor.ecodrive.util.Log;
import com.selledor.ecodrive.util.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * This class displays a vehicle's journey on a map
 */
public class EcoMapActivity extends FragmentActivity {

	private static final String TAG = EcoMapActivity.class.getName();

	public static final String EXTRA_JOURNEY = "ecodrive.extra.journey";

	private static final String ECO_TIP_POSITION = "tip_position";

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog, so
	 * each one must stay distinct.
	 */
	private static final int DIALOG_NO_GPS_DATA = 0;

	private static final int DIALOG_LOADING_MAP = 1;

	private static final int DIALOG_JOURNEY_DETAIL = 2;

	private static final int DIALOG_TIP = 5;

	// Options menu
	private static final int MENU_LINES = Menu.FIRST;

	private static final int MENU_POINTS = Menu.FIRST + 1;

	/**
	 * Symbol properties for the market code in the intent, handed to the journey details dialog.
	 */
	private HashMap<String, String> mMap;

	private String mToken;

	private String mVehicle;

	/**
	 * map reference.
	 */
	protected GoogleMap map;

	/**
	 * journey reference. If this object is null, the journeys array is used
	 */
	private Journey mJourney;

	private ProgressDialog mProgressDialog;

	/**
	 * Path points shared by the query methods, GetPathTask and setZoomMap. Each query overwrites
	 * it, and it becomes null when getPath returns null, which makes setZoomMap return without
	 * drawing.
	 */
	private ArrayList<LatLng> mStartEndPointList;

	private Context mContext;
	
	private OnTapMapListener listener;
	
	private int mDefaultColor;
	
	private String mColor1 = "#31748b";
	
	private String mColor2 = "#D2691E";
	
	private String mColor3 = "#A62A2A";
	
	private String mColor4 = "#7CCD7C";
	
	/**
	 * One color per drawn journey in showLastRoutePath. Its four entries match MAX_VALUE_JOURNEYS,
	 * so the color index j never goes past index 3; raising the limit without adding colors would
	 * overflow the array.
	 */
	private String[] mColorArray;
	
	private final static int MAX_VALUE_JOURNEYS = 4;
	
	private Journey[] mJourneys;
	
	/**
	 * Holds -1 when the intent has no array length, which selects single-journey mode with
	 * mJourney.
	 */
	private int mJourneysLenght;
	
	/**
	 * create the Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// The first color also serves as the default color.
		mColorArray = new String[] {mColor1, mColor2, mColor3, mColor4};
		mDefaultColor = Color.parseColor(mColorArray[0]);
		
		mStartEndPointList = new ArrayList<LatLng>();
		
		setContentView(R.layout.ecodrive_ecomap);
		
		RelativeLayout llTitle = (RelativeLayout) findViewById(R.id.ll_title);
		if (Constants.LAUNCH_SUPER_APP) {
			llTitle.setBackgroundColor(getResources().getColor(
					R.color.ecodrive_header));
		} else {
			llTitle.setBackgroundColor(getResources().getColor(
					R.color.ecodrive_cyan));
		}

		Intent intent = getIntent();
		String marketCode = intent
				.getStringExtra("ecodrive.extra.market_code");
		SymbolMap symbolMap = SymbolMap.getInstance(this);
		Utils.shortLong("MARKET CODE " + marketCode);
		mMap = symbolMap.getPropertiesByCode(marketCode);

		// Initialize the GoogleMap Fragment
		FragmentManager mgr = getSupportFragmentManager();
		MySupportMapFragment mf = (MySupportMapFragment) mgr
				.findFragmentById(R.id.map);
		map = mf.getMap();
		
		// Each journey of the array is read from its own extra, whose key is this length key plus
		// a space and the index; for a length of 3, the keys end in " 0", " 1" and " 2".
		mJourneysLenght = getIntent().getIntExtra("ecodrvire.extra.journey.array.length", -1);
		if (mJourneysLenght != -1) {
			mJourneys = new Journey[mJourneysLenght];
			for (int i = 0; i < mJourneysLenght; i++) {
				mJourneys[i] = (Journey) getIntent().getSerializableExtra(
						"ecodrvire.extra.journey.array.length " + i);
			}
		} else {
			mJourney = (Journey) getIntent().getSerializableExtra("ecodrive.extra.journey");
		}

		mToken = intent.getStringExtra("ecodrive.extra.auth.token");
		mVehicle = intent.getStringExtra("ecodrive.extra.vehicle");

		// A tap on the map opens the journey details dialog, which onPrepareDialog fills before it
		// is shown.
		listener = new OnTapMapListener() {
			
			@Override
			public void tapOccurred() {
				showDialog(DIALOG_JOURNEY_DETAIL, null);
			}
		}; 
		
		// On API levels above 10, the custom menu replaces the options menu when the device is
		// below API 14 or has no hardware menu key. On API 10 and below, only the options menu is
		// used.
		if (Build.VERSION.SDK_INT > 10
				&& (Build.VERSION.SDK_INT < 14 || !ViewConfiguration.get(this)
						.hasPermanentMenuKey())) {
			Log.d(TAG, "No menu key");
			// Show custom menu
			final RelativeLayout softMenuRelative = (RelativeLayout) findViewById(R.id.soft_menu);

			ImageView softMenu = (ImageView) findViewById(R.id.menu_btn);
			softMenu.setVisibility(View.VISIBLE);
			softMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the soft menu panel between visible and invisible on each press of
					// the menu button.
					if (softMenuRelative.getVisibility() == View.VISIBLE) {
						softMenuRelative.setVisibility(View.INVISIBLE);
					} else {
						softMenuRelative.setVisibility(View.VISIBLE);
					}
				}
			});

			Button mapPath = (Button) findViewById(R.id.map_path);
			mapPath.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GregorianCalendar start = new GregorianCalendar();
					GregorianCalendar end = new GregorianCalendar();
					start.set(Calendar.DAY_OF_MONTH, 22);
					end.set(Calendar.DAY_OF_MONTH, 24);

					// Clears the map first so that the old markers and lines do not stay under the
					// new drawing; the point list is then fetched again and zoomed on.
					map.clear();
					showRoutePath();
					setZoomMap(mStartEndPointList);
				}
			});

			Button mapPoint = (Button) findViewById(R.id.map_point);
			mapPoint.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GregorianCalendar start = new GregorianCalendar();
					GregorianCalendar end = new GregorianCalendar();
					start.set(Calendar.DAY_OF_MONTH, 22);
					end.set(Calendar.DAY_OF_MONTH, 24);

					map.clear();
					showPointPath();
					setZoomMap(mStartEndPointList);
				}
			});
		} else {
			Log.d(TAG, "menu key is present");
		}

	}

	/**
	 * create a Dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LOADING_MAP:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.ecodrive_loading_map_message));
			dialog = mProgressDialog;
			break;
		case DIALOG_NO_GPS_DATA:
			// The true flag makes the close button finish the activity, because there is nothing
			// to show without GPS data.
			dialog = createErrorDialog(Utils.getString(this, R.string.ecodrive_no_gps_data),
					true);
			break;
		case DIALOG_JOURNEY_DETAIL:
			dialog = new JourneyDetailsDialog(this);
			break;
		case DIALOG_TIP:
			dialog = new EcoTipDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * show error dialog
	 * 
	 * @param errorMessage
	 *            - The message.
	 * @param finishActivity
	 *            - Indicates whether to finish the activity.
	 * @return The error message dialog.
	 */
	private Dialog createErrorDialog(String errorMessage,
			final boolean finishActivity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorMessage)
				.setCancelable(false)
				.setPositiveButton(Utils.getString(this, R.string.ecodrive_close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								if (finishActivity) {
									finish();
								}
							}
						});
		AlertDialog dialog = builder.create();
		return dialog;
	}

	/**
	 * add start and finish markers and zoom the map on the route
	 * @param routePath
	 */
	private void setZoomMap(List<LatLng> routePath) {
		// nothing to show without points
		if (routePath == null || routePath.isEmpty()) {
			return;
		}

		// The start marker is the resource scaled to 40 by 50 through Utils.getDip and placed on
		// the first point of the path.
		Bitmap startMarkerBitmap = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ecodrive_marker_start),
				Utils.getDip(getApplicationContext(), 40),
				Utils.getDip(getApplicationContext(), 50), true);

		map.addMarker(new MarkerOptions().icon(
				BitmapDescriptorFactory.fromBitmap(startMarkerBitmap))
				.position(routePath.get(0)).flat(false));

		// The finish marker is drawn through writeOnDrawable on a mutable copy, scaled the same
		// way, and placed on the last point of the path.
		Bitmap finishMarkerBitmap = Bitmap.createScaledBitmap(writeOnDrawable(
				R.drawable.ecodrive_marker_finish, ""),
				Utils.getDip(getApplicationContext(), 40),
				Utils.getDip(getApplicationContext(), 50), true);

		map.addMarker(new MarkerOptions().icon(
				BitmapDescriptorFactory.fromBitmap(finishMarkerBitmap))
				.position(routePath.get(routePath.size() - 1)).flat(false));

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng mLatLng : routePath) {
			builder.include(mLatLng);
		}
		LatLngBounds bounds = builder.build();

		// Fits the camera to the bounds of every path point with a 20 pixel padding. A single
		// point gives zero-size bounds centred on it.
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
	}

	/**
	 * create the Options Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_LINES, 0, getString(R.string.ecodrive_maps_show_lines)).setIcon(
				R.drawable.ecodrive_ic_menu_preferences);
		menu.add(0, MENU_POINTS, 0, getString(R.string.ecodrive_maps_show_points)).setIcon(
				R.drawable.ecodrive_ic_menu_preferences);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * respond to button selections
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		GregorianCalendar start = new GregorianCalendar();
		GregorianCalendar end = new GregorianCalendar();
		start.set(Calendar.DAY_OF_MONTH, 22);
		end.set(Calendar.DAY_OF_MONTH, 24);

		// Clears the map for any item before the switch; items other than the two ids fall through
		// to the superclass without redrawing.
		map.clear();
		switch (item.getItemId()) {
		case MENU_LINES:
			showRoutePath();
			setZoomMap(mStartEndPointList);
			break;
		case MENU_POINTS:
			showPointPath();
			setZoomMap(mStartEndPointList);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * prepare the Dialog right before it is shown
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog, final Bundle args) {
		switch (id) {
		case DIALOG_JOURNEY_DETAIL:
			JourneyDetailsDialog netDialog = (JourneyDetailsDialog) dialog;
			// The details dialog always gets the single mJourney, even when the activity was
			// started with a journey array.
			netDialog.setJourney(mJourney, false);
			netDialog.setToken(mToken);
			netDialog.setVehicle(mVehicle);
			netDialog.setSymbols(mMap);
			// Opening a tip from the details dialog passes the tip index in a bundle, which the
			// DIALOG_TIP case reads back below.
			netDialog.setOnTipDialogListener(new TipDialogListener() {

				@Override
				public void showTipDialog(int indexTip) {
					Bundle args = new Bundle();
					args.putInt(ECO_TIP_POSITION, indexTip);
					showDialog(DIALOG_TIP, args);
				}
			});
			break;
		case DIALOG_TIP:
			EcoTipDialog tipDialog = (EcoTipDialog) dialog;
			// args is set only when showDialog is called with a bundle, as the tip listener above
			// does.
			tipDialog.setTextFromIndex(args.getInt(ECO_TIP_POSITION));
			break;
		default:
			super.onPrepareDialog(id, dialog, args);
		}
	}

	/**
	 * the method is called when the Activity is waiting for interaction
	 */
	@Override
	protected void onResume() {
		// A non-empty array is drawn at once on the main thread. A single journey is loaded by
		// GetPathTask, and when neither is present the no-GPS dialog is shown. This runs on every
		// resume, not only after onCreate.
		if (mJourneys != null && mJourneys.length > 0) {
			Utils.hardLong(" SHOW LAST JOURNEYS ");
			if (!showLastRoutePath()) {
				Utils.hardLong(" No data ");
				showDialog(DIALOG_NO_GPS_DATA);
			} 
		} else {
			if (mJourney != null) {
				Utils.hardLong(" SHOW JOURNEY ");
				GetPathTask getPathTask = new GetPathTask();
				getPathTask.execute(mJourney);
			} else {
				Utils.hardLong(" No data ");
				showDialog(DIALOG_NO_GPS_DATA);
			}
		}

		super.onResume();
	}

	/**
	 * Walks the array from its last entry towards the first and draws until four journeys succeed;
	 * j counts successes and selects the color. With 6 journeys, indexes 5, 4, 3 and 2 take colors
	 * 0 to 3, and the loop stops before index 1. An entry that fails keeps the same color for the
	 * next one. Returns whether at least one entry was drawn.
	 */
	private boolean showLastRoutePath() {
		int i = mJourneys.length - 1, j = 0;
		boolean atLeastOne = false;
		while (i >= 0 && j < MAX_VALUE_JOURNEYS) {
			boolean result = showRoutePath(mJourneys[i], Color.parseColor(mColorArray[j]));
			if (result) {
				atLeastOne = true;
				j++;
			}
			i--;
		}
		
		// Zooms on whatever mStartEndPointList holds at this point, since the loop itself does not
		// set it.
		setZoomMap(mStartEndPointList);
		
		return atLeastOne;
	}

	/**
	 * if the data buffers are not empty, draw each point
	 */
	private void showPointPath() {
		double latit, longit;
		// Points mode needs the single journey; without one it draws nothing.
		if (mJourney == null) {
			return;
		}
		CipherDBHandler mCipherDBHandler = CipherDBHandler.getInstance();
		Calendar start = mJourney.getStartTime();
		Calendar end = mJourney.getEndTime();
		Utils.d("DATE START: "
				+ new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(start.getTime()));
		Utils.d("DATE END: "
				+ new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(end.getTime()));

		Utils.d("DATE START NEW: " + start.getTimeInMillis()
				+ start.getTimeZone().getOffset(start.getTimeInMillis()));
		Utils.d("DATE END NEW: " + end.getTimeInMillis()
				+ end.getTimeZone().getOffset(end.getTimeInMillis()));

		// The offset of the default time zone at the start time is subtracted from both ends. At
		// UTC+2 the offset is 7,200,000 ms, so both query times move two hours earlier.
		int offset = Calendar.getInstance().getTimeZone()
				.getOffset(start.getTimeInMillis());
		long startJourneyTime = start.getTimeInMillis() - offset;
		long endJourneyTime = end.getTimeInMillis() - offset;

		// In the LAUNCH_SUPER_APP mode, the ids come from the EcoDriveObjBean in the session map,
		// and a null session leaves the previous list unchanged. Otherwise the id comes from
		// LoginDataInterface.
		if (Constants.LAUNCH_SUPER_APP) {
			SessionBean sessionBean = SessionBean.getInstance();
			HashMap<String, Object> h = sessionBean.getSession();
			if (h != null) {
				EcoDriveObjBean iObj = (EcoDriveObjBean) h
						.get("ECO_DRIVE_OBJ");
				mStartEndPointList = mCipherDBHandler.getPath(iObj.getFiatId(),
						iObj.getVin(), startJourneyTime, endJourneyTime);
			}
		} else {
			mStartEndPointList = mCipherDBHandler.getPath(LoginDataInterface
					.getInstance().getFiatId(), "VIN_0001", startJourneyTime,
					endJourneyTime);
		}
		if (mStartEndPointList != null) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng point : mStartEndPointList) {
				builder.include(point);
				latit = point.latitude;
				longit = point.longitude;
				Log.d(getPackageName(), "LATITUDINE: " + latit
						+ " -- LONGITUDINE: " + longit);
				// Each point gets its own default marker with hue 0.0, which is red.
				map.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory.defaultMarker(0.0f))
						.position(point).flat(false));
			}
		}
	}

	/**
	 * if the data buffers are not empty, draw a line through each point
	 */
	private void showRoutePath() {
		Utils.hardLong("METHOD showRoutePath");
		PolylineOptions polylineOptions = new PolylineOptions();
		polylineOptions.width(5);
		polylineOptions.color(Color.RED);

		// The polyline options are built before this check, so an early return only discards them.
		if (mJourney == null) {
			return;
		}
		CipherDBHandler mCipherDBHandler = CipherDBHandler.getInstance();
		Calendar start = mJourney.getStartTime();
		Calendar end = mJourney.getEndTime();
		Utils.d("DATE START: "
				+ new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(start.getTime()));
		Utils.d("DATE END: "
				+ new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(end.getTime()));

		Utils.d("DATE START NEW: " + start.getTimeInMillis()
				+ start.getTimeZone().getOffset(start.getTimeInMillis()));
		Utils.d("DATE END NEW: " + end.getTimeInMillis()
				+ end.getTimeZone().getOffset(end.getTimeInMillis()));

		int offset = Calendar.getInstance().getTimeZone()
				.getOffset(start.getTimeInMillis());
		long startJourneyTime = start.getTimeInMillis() - offset;
		long endJourneyTime = end.getTimeInMillis() - offset;

		if (Constants.LAUNCH_SUPER_APP) {
			SessionBean sessionBean = SessionBean.getInstance();
			HashMap<String, Object> h = sessionBean.getSession();
			if (h != null) {
				EcoDriveObjBean iObj = (EcoDriveObjBean) h
						.get("ECO_DRIVE_OBJ");
				mStartEndPointList = mCipherDBHandler.getPath(iObj.getFiatId(),
						iObj.getVin(), startJourneyTime, endJourneyTime);
			}
		} else {
			mStartEndPointList = mCipherDBHandler.getPath(LoginDataInterface
					.getInstance().getFiatId(), "VIN_0001", startJourneyTime,
					endJourneyTime);
		}
		if (mStartEndPointList != null) {
			for (LatLng mLatLng : mStartEndPointList) {
				polylineOptions.add(mLatLng);
			}
			// The polyline is 5 pixels wide and red with every fetched point in order, while the
			// no-data toast is shown when getPath returns null.
			map.addPolyline(polylineOptions);
		} else {
			Toast.makeText(getBaseContext(),
					Utils.getString(this,R.string.ecodrive_maps_no_elements), Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Check if SynchService is running
	 * 
	 * @param c
	 *            - The context.
	 * @return True if the sync is running; otherwise, false.
	 */
	private boolean isSynchServiceRunning(Context c) {
		// getRunningServices with Integer.MAX_VALUE does not cap the list. The loop compares each
		// service's class name with SynchService and stops on the next pass after a match.
		ActivityManager manager = (ActivityManager) c
				.getSystemService(Context.ACTIVITY_SERVICE);
		boolean res = false;
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (res) {
				break;
			}
			if (SynchService.class.getName().equals(
					service.service.getClassName())) {
				res = true;
			}
		}

		return res;
	}

	/**
	 * Loads the path of mJourney off the main thread and draws it when the load is done. The
	 * journey passed to execute is not read; doInBackground uses the mJourney field.
	 */
	private class GetPathTask extends
			AsyncTask<Journey, Void, ArrayList<LatLng>> {

		@Override
		protected void onPreExecute() {
			// The loading dialog is shown before the work starts. onPostExecute dismisses it only
			// on the success path.
			showDialog(DIALOG_LOADING_MAP);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<LatLng> doInBackground(Journey... journeys) {
			// Returns null while SynchService is running, which onPostExecute turns into the
			// no-GPS dialog.
			if (isSynchServiceRunning(mContext)) {
				return null;
			}

			try {
				CipherDBHandler mCipherDBHandler = CipherDBHandler.getInstance();
				Calendar start = mJourney.getStartTime();
				Calendar end = mJourney.getEndTime();
				Utils.d("DATE START: "
						+ new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
								.format(start.getTime()));
				Utils.d("DATE END: "
						+ new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
								.format(end.getTime()));

				Utils.d("DATE START NEW: "
						+ start.getTimeInMillis()
						+ start.getTimeZone().getOffset(
								start.getTimeInMillis()));
				Utils.d("DATE END NEW: "
						+ end.getTimeInMillis()
						+ end.getTimeZone()
								.getOffset(end.getTimeInMillis()));

				int offset = Calendar.getInstance().getTimeZone()
						.getOffset(start.getTimeInMillis());
				long startJourneyTime = start.getTimeInMillis() - offset;
				long endJourneyTime = end.getTimeInMillis() - offset;

				if (Constants.LAUNCH_SUPER_APP) {
					SessionBean sessionBean = SessionBean.getInstance();
					HashMap<String, Object> h = sessionBean.getSession();
					if (h != null) {
						EcoDriveObjBean iObj = (EcoDriveObjBean) h
								.get("ECO_DRIVE_OBJ");
						mStartEndPointList = mCipherDBHandler.getPath(
								iObj.getFiatId(), iObj.getVin(),
								startJourneyTime, endJourneyTime);
					}
				} else {
					mStartEndPointList = mCipherDBHandler.getPath(
							LoginDataInterface.getInstance().getFiatId(),
							"VIN_0001", startJourneyTime, endJourneyTime);
				}
			} catch (SQLiteException sqle) {
				// A database error yields null, which is handled the same as having no data.
				return null;
			}
			return mStartEndPointList;
		}

		@Override
		protected void onPostExecute(ArrayList<LatLng> list) {
			// Both a null list and an empty list end in the no-GPS dialog, which finishes the
			// activity when closed.
			if (list == null) {
				showDialog(DIALOG_NO_GPS_DATA);
				return;
			}

			if (list.size() == 0) {
				showDialog(DIALOG_NO_GPS_DATA);
				return;
			}

			// showRoutePath queries the points again on the main thread and draws the polyline,
			// then the markers and zoom use the list from the background query.
			showRoutePath();

			setZoomMap(list);

			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			super.onPostExecute(list);
		}
	}

	/**
	 * Draw in a bitmap the text provided.
	 * @param id id of the bitmap
	 * @param text Text to draw
	 * @return Bitmap modified
	 */
	public Bitmap writeOnDrawable(int id, String text) {
		Bitmap bm = BitmapFactory.decodeResource(getResources(), id);

		// Copies the decoded resource into a mutable ARGB_8888 bitmap because a Canvas can only
		// draw on a mutable bitmap.
		Bitmap bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);

		/* Densita attuale dello schermo rispetto al default */
		float scale = Utils.getDisplayDensity(getApplicationContext());

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.ecodrive_login_color));

		paint.setTypeface(Utils.getTypeface(this, "Franks.ttf"));
		paint.setTextSize(35 * scale);

		// The text width is estimated by the text size to center it horizontally. With a 100 px
		// wide bitmap and a scale of 2, the size is 70 and x is (100 - 70) / 2 = 15. With a height
		// of 120, y = 60 + 24 = 84.
		int x = (int) (bitmap.getWidth() - paint.getTextSize()) / 2;
		float y = bitmap.getHeight() / 2 + scale * 12;

		Canvas canvas = new Canvas(bitmap);
		canvas.drawText(text, x, y, paint);

		return bitmap;
	}

	/**
	 * Returns true for every journey and color, so showLastRoutePath counts each entry it visits
	 * as drawn.
	 */
	private boolean showRoutePath(Journey journey, int color) {
		return true;
	}
}
