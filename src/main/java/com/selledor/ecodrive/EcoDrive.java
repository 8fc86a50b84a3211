/*
 * Shows a vehicle's journeys as a plot and a gallery of eco-index figures, and handles broadcasts
 * from the upload and badge services. Journeys and the eco-index baseline come from the network,
 * or in demo mode from a bundled JSON resource. onCreate picks a layout by screen size, reads
 * vehicle and auth data from the intent or saved state, and then drawLayout binds the views.
 * onResume either redraws journeys it already holds or starts getJourneys and the eco-index
 * request, whose callbacks post to a Handler so views are touched on the UI thread. A successful
 * load starts the upload service, draws the plot and gallery, and launches a background task that
 * starts the badge service with per-journey star ratings. Managed dialogs are created once per id
 * in onCreateDialog and refreshed in onPrepareDialog before each showing.
 */
package com.selledor.ecodrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.selledor.ecodrive.adapter.EcoIndexAdapter;
import com.selledor.ecodrive.adapter.InformationPanelAdapter;
import com.selledor.ecodrive.badge.BadgeService;
import com.selledor.ecodrive.brandization.BrandManager;
import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.integration.EcoDriveObjBean;
import com.selledor.ecodrive.location.LocationStore;
import com.selledor.ecodrive.model.DrivingCategoryScore;
import com.selledor.ecodrive.model.FuelSummary;
import com.selledor.ecodrive.model.Journey;
import com.selledor.ecodrive.model.SymbolMap;
import com.selledor.ecodrive.model.Vehicle;
import com.selledor.ecodrive.model.service.journey.GetIncompleteJourneysResponse;
import com.selledor.ecodrive.model.service.journey.GetJourneysModifiedSinceRequest;
import com.selledor.ecodrive.model.service.journey.GetJourneysModifiedSinceResponse;
import com.selledor.ecodrive.model.service.journey.GetTrendBaseLineRequest;
import com.selledor.ecodrive.model.service.journey.GetTrendBaselineResponse;
import com.selledor.ecodrive.net.Fault;
import com.selledor.ecodrive.net.NetworkService;
import com.selledor.ecodrive.net.NetworkServiceListener;
import com.selledor.ecodrive.ui.EcoTipDialog;
import com.selledor.ecodrive.ui.JourneyDetailsDialog;
import com.selledor.ecodrive.ui.LoadDialog;
import com.selledor.ecodrive.ui.listener.TipDialogListener;
import com.selledor.ecodrive.util.Log;
import com.selledor.ecodrive.util.RuntimePreferenceUtils;
import com.selledor.ecodrive.util.Utils;
import com.selledor.ecodrive.utils.EcodriveKeysHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class EcoDrive extends EcoActivity {

    /**
     * Runs on an AsyncTask worker thread only to build and send the badge service intent. It reads
     * mJourneys and mEcoIndexResult from the activity at the moment it runs, so it is executed
     * after getJourneys has stored the journey array.
     */
    private class BadgeServiceLaunchTask extends AsyncTask<Context, Void, Void> {
        /**
         * Adds journey statistics only when journeys exist; with a null or empty array the intent
         * carries no journey extras. Each eco index is mapped to a 0–5 star scale as
         * ecoIndex/100*5, so 85 becomes 4.25 stars and counts toward journeys_total, while 70
         * becomes 3.5 and does not. journeys_half is 80 percent of the count, rounded: 10 journeys
         * give 8, and 3 journeys give round(2.4) = 2.
         */
        private void getBadgeParameter(Intent intent) {
            if (mJourneys != null && mJourneys.length > 0) {
                intent.putExtra("ecodrive.extra.vehicle.journey.tot", mJourneys.length);
                intent.putExtra("ecodrive.extra.journeys_half", Math.round(mJourneys.length * 0.8f));
                float[] stars = new float[mJourneys.length];
                double[] distances = new double[mJourneys.length];
                Journey[] journeys = mJourneys;
                int length = journeys.length;
                int next = 0;
                int i = 0;
                int total = 0;
                // next walks the source array and i the two output arrays. Both advance together,
                // so stars and distances stay index-aligned with mJourneys.
                while (next < length) {
                    Journey journey = journeys[next];
                    stars[i] = (journey.getEcoIndex() / 100.0f) * 5.0f;
                    distances[i] = journey.getDistance();
                    // A journey rated four stars or more counts toward the journeys_total extra.
                    if (stars[i] >= 4.0f) {
                        total++;
                    }
                    next++;
                    i++;
                }
                intent.putExtra("ecodrive.extra.journeys_total", total);
                intent.putExtra("ecodrive.extra.vehicle.journey.stars", stars);
                intent.putExtra("ecodrive.extra.vehicle.journey.distance", distances);
            }
        }

        /**
         * Builds an explicit BadgeService intent carrying the eco index, the journey statistics
         * and the vehicle id. The eco index is still -1 unless it was restored from saved state.
         */
        private void launchBadgeService() {
            Intent badgeIntent = new Intent(EcoDrive.this, BadgeService.class);
            Utils.d("launchBadgeService: isSharedBadge " + EcoDrive.this.isSharedBadge);
            badgeIntent.putExtra("ecodrive.extra.vehicle.ecoindex", mEcoIndexResult);
            getBadgeParameter(badgeIntent);
            badgeIntent.putExtra("ecodrive.extra.vehicle", mVehicleId);
            EcoDrive.this.startService(badgeIntent);
        }

        @Override
        protected Void doInBackground(Context... contexts) {
            Utils.d("SERVICES STOPPED, launching BadgeService");
            this.launchBadgeService();
            return null;
        }
    }

    /**
     * Managed-dialog ids. Each one needs a matching case in onCreateDialog, otherwise showDialog
     * hands it to the superclass.
     */
    private static final int DIALOG_BADGE = 6;
    private static final int DIALOG_DEBUG_MAP = 3;
    private static final int DIALOG_JOURNEY_DETAIL = 4;
    private static final int DIALOG_LOAD = 7;
    private static final int DIALOG_LOGOUT = 0;
    private static final int DIALOG_NO_FOUND_JOURNEYS = 1;
    private static final int DIALOG_SHOW_MAP = 2;
    private static final int DIALOG_TIP = 5;
    /**
     * Bundle key for the eco index in saved state; onSaveInstanceState and getState use the same
     * literal.
     */
    private static final String ECO_INDEX_RESULT = "eco_index_result";
    /**
     * Bundle key for the tip index passed from the journey detail dialog to EcoTipDialog.
     */
    private static final String ECO_TIP_POSITION = "tip_position";
    /**
     * Same string as the literal key used for the journey array in onSaveInstanceState and
     * getState.
     */
    private static final String JOURNEYS_ARRAY = "journeys";
    /**
     * Options menu item ids; onOptionsItemSelected dispatches on them.
     */
    private static final int MENU_ABOUT = 3;
    private static final int MENU_DEBUG = 4;
    private static final int MENU_LOGOUT = 5;
    private static final int MENU_MAP = 1;
    private static final int MENU_SETTINGS = 2;
    private static final int MENU_UPDATE = 6;
    /**
     * Tag set on each Plot view so that printPlot can find and replace the one already in the
     * container.
     */
    private static final String PLOT_TAG = "plot";
    private static final int REQUEST_CODE_ECODRIVE = 3;
    /**
     * Static, so the symbol map is shared by all instances; onCreate reassigns it from
     * SymbolMap.getInstance each time.
     */
    private static SymbolMap mSymbolMap;
    private AdapterView mAdapterViewUpload;
    private String mAuthToken;
    private Button mButtonPanel;
    private Context mContext;
    private CountDownTimer mCounterDownTimer;
    private Dialog mDialog;
    private String mFleetCode;
    private Gallery mGallery;
    protected GetIncompleteJourneysResponse mGetIncompleteJourneysResponse;
    private HashMap<String, String> mHashMapLocale;
    private ImageButton mImageButtonBadge;
    private ImageButton mImageButtonEcoVille;
    private ImageButton mImageButtonMap;
    private ImageView mImageViewLoadLogo;
    private InformationPanelAdapter<String> mInformationPanelAdapter;
    /**
     * Set when the user closes the information panel. While it is true, upload messages neither
     * reopen nor fill the panel, and the delayed fade-out is skipped. START_UPDATE_GRAPHIC clears
     * it.
     */
    private boolean mIsClosed;
    /**
     * True when the last journey load returned an empty array. updateInformationPanel uses it to
     * turn the no-file upload message into an error dialog.
     */
    private boolean mJourneyNoFound;
    /**
     * Journeys of the current vehicle; null until loaded from the network, demo JSON or saved
     * state. Plot point indices and the journey detail dialog index into this array.
     */
    private Journey[] mJourneys;
    private LinearLayout mLinearLayoutPlot;
    private Button mLoadButton;
    private String mMarketCode;
    private ArrayList<String> mMessageBadgesList;
    private String mModelId;
    private ProgressBar mProgressBarPanelInformation;
    private RelativeLayout mRelativeLayoutPanelInformation;
    private TextView mTextViewIndex;
    /**
     * Drives the gallery auto-scroll and is cancelled on a gallery touch and in onDestroy. A
     * cancelled java.util.Timer cannot schedule new tasks.
     */
    private final Timer mTimer;
    private String mUserId;
    protected Vehicle mVehicle;
    private String mVehicleFuelTypeId;
    private String mVehicleId;
    private String mVehicleName;
    private String mVehicleNip;
    /**
     * The RuntimePreference store, opened in onCreate; startUploadBinService reads the remember-me
     * and upload flags from it.
     */
    private SharedPreferences mSharedPreference = null;
    /**
     * -1 means no eco index is known; it is saved and restored with that sentinel.
     */
    private int mEcoIndexResult = -1;
    /**
     * Activities are constructed on the main thread, so work posted here runs on the UI thread;
     * network and timer callbacks use it to reach the views.
     */
    private final Handler mHandler = new Handler();
    private boolean isSharedBadge;
    private boolean isProfessionalVehicle;
    private int vehicleLoad;

    private BroadcastReceiver mUploadReceiver;

    /**
     * Creates the timer and the broadcast receiver up front. The receiver is only registered in
     * onStart, so no broadcast reaches it before then.
     */
    public EcoDrive() {
        this.mTimer = new Timer();
        this.mUploadReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // The action is trimmed before comparison. Upload messages are handled directly in
                // onReceive; badge messages are posted to the handler.
                if (intent.getAction().trim().equals("com.selledor.ecodrive.upload.message")) {
                    EcoDrive.this.parseUploadServiceMessage(intent.getStringExtra("MESSAGE"));
                } else if (intent.getAction().trim().equals("com.selledor.ecodrive.badge.message")) {
                    Utils.d("BADGE INTENT " + intent.getStringExtra("MESSAGE"));
                    // A dialog_id of 0, which is also the default when the extra is absent,
                    // selects the badge dialog; any other id is shown with the same message
                    // bundle. A null or empty message shows nothing.
                    final int intExtra = intent.getIntExtra("dialog_id", 0);
                    final String message = intent.getStringExtra("MESSAGE");
                    if (message != null && message.length() > 0) {
                        EcoDrive.this.handler.post(new Runnable() {
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString("ecodrive.dialog.message", message);
                                if (intExtra != 0) {
                                    EcoDrive.this.showDialog(intExtra, bundle);
                                } else {
                                    EcoDrive.this.showDialog(EcoDrive.DIALOG_BADGE, bundle);
                                }
                            }
                        });
                    }
                }
            }
        };
        this.mMessageBadgesList = new ArrayList();
    }

    /**
     * Returns distance per unit of fuel for the US and UK markets outside super-app mode, and fuel
     * per 100 units of distance otherwise. For example, 500 distance and 25 fuel give 20 in the
     * first case and 1/20*100 = 5 in the second. With zero fuel and nonzero distance the float
     * division gives Infinity, which the per-100 form turns into 0. mMarketCode must be non-null;
     * onCreate defaults it to UK.
     */
    private float calculateAVGEfficiency(float kmTotal, float fuelTotal) {
        float efficiency = kmTotal / fuelTotal;
        Log.d(getPackageName(), "calculateAVGEfficiency: " + efficiency + "------" + kmTotal + "---" + fuelTotal);
        if (Constants.LAUNCH_SUPER_APP || (!this.mMarketCode.equals("US") && !this.mMarketCode.equals("UK"))) {
            return 1.0f / efficiency * 100.0f;
        }
        return efficiency;
    }

    /**
     * Builds the badge alert from the bundle message. Managed dialogs are created only once per
     * id, so onPrepareDialog sets the message again for later showings.
     */
    private Dialog createBadgeDialog(Bundle bundle) {
        Utils.d("found at least 1 message");
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle(R.string.ecodrive_badge_alert_title);
        alert.setMessage(bundle.getString("ecodrive.dialog.message"));
        alert.setButton(getString(R.string.ecodrive_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return alert;
    }

    /**
     * Builds the debug dialog as a vertical stack of full-width, wrap-height buttons. The dialog
     * is stored in mDialog, which createMapDialog also assigns, and each button handler dismisses
     * it through that field.
     */
    private Dialog createDebugMapDialog() {
        this.mDialog = new Dialog(this);
        this.mDialog.setTitle("DEBUG MAP functions");
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        Button buttonStartService = new Button(this);
        buttonStartService.setText("Start Service ");
        buttonStartService.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts and stops the location service by action name alone, with no component
                // class set on the intent.
                Intent i = new Intent();
                i.setAction("ACTION_ECODRIVE_LOCATION");
                EcoDrive.this.startService(i);
                EcoDrive.this.mDialog.dismiss();
            }
        });
        linearLayout.addView(buttonStartService, new LinearLayout.LayoutParams(-1, -2));
        Button buttonStopService = new Button(this);
        buttonStopService.setText("Stop Service ");
        buttonStopService.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction("ACTION_ECODRIVE_LOCATION");
                EcoDrive.this.stopService(i);
                EcoDrive.this.mDialog.dismiss();
            }
        });
        linearLayout.addView(buttonStopService, new LinearLayout.LayoutParams(-1, -2));
        Button buttonDeleteDB = new Button(this);
        buttonDeleteDB.setText(" Delete position DB ");
        buttonDeleteDB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Deletes every stored position through LocationStore.
                new LocationStore(EcoDrive.this.getBaseContext()).deleteAll();
                EcoDrive.this.mDialog.dismiss();
            }
        });
        linearLayout.addView(buttonDeleteDB, new LinearLayout.LayoutParams(-1, -2));
        Button buttonShowMap = new Button(this);
        buttonShowMap.setText(" Show MAP ");
        buttonShowMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(EcoDrive.this, EcoMapActivity.class);
                intent.putExtra("debug", true);
                EcoDrive.this.startActivity(intent);
                EcoDrive.this.mDialog.dismiss();
            }
        });
        linearLayout.addView(buttonShowMap, new LinearLayout.LayoutParams(-1, -2));
        Button buttonExportDb = new Button(this);
        buttonExportDb.setText(" Export DB localization");
        buttonExportDb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Export failures are logged through Utils.printError.
                LocationStore localStore = new LocationStore(EcoDrive.this.mContext);
                try {
                    localStore.exportToFile();
                } catch (Exception e) {
                    Utils.printError(e);
                }
            }
        });
        linearLayout.addView(buttonExportDb, new LinearLayout.LayoutParams(-1, -2));
        this.mDialog.setContentView(linearLayout);
        return this.mDialog;
    }

    /**
     * Returns a fresh JourneyDetailsDialog; its journey, symbols and listeners are set in
     * onPrepareDialog each time it is shown.
     */
    private Dialog createJourneyDialog() {
        return new JourneyDetailsDialog(this);
    }

    /**
     * Logout confirmation that is not cancelable, so Back does not dismiss it. Confirming starts
     * the background Facebook logout, clears remember-me, opens Login outside super-app mode and
     * finishes this activity.
     */
    private Dialog createLogoutDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.mContext);
        alert.setMessage(R.string.ecodrive_back_message);
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.ecodrive_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                EcoDrive.this.facebookLogout();
                RuntimePreferenceUtils.clearRememberMe(EcoDrive.this);
                if (!Constants.LAUNCH_SUPER_APP) {
                    Intent i = new Intent(EcoDrive.this, Login.class);
                    EcoDrive.this.startActivity(i);
                }
                EcoDrive.this.finish();
            }
        });
        alert.setNegativeButton(R.string.ecodrive_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return alert.create();
    }

    /**
     * A horizontal pair of wrap-content buttons. Both open EcoMapActivity, with test_location set
     * to false or to true.
     */
    private Dialog createMapDialog() {
        this.mDialog = new Dialog(this);
        this.mDialog.setTitle("Mappa");
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(0);
        Button buttonMapPoints = new Button(this);
        buttonMapPoints.setText("Mappa con punti");
        buttonMapPoints.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(EcoDrive.this, EcoMapActivity.class);
                i.putExtra("test_location", false);
                EcoDrive.this.startActivity(i);
                EcoDrive.this.mDialog.dismiss();
            }
        });
        linearLayout.addView(buttonMapPoints, new LinearLayout.LayoutParams(-2, -2));
        Button buttonMapLines = new Button(this);
        buttonMapLines.setText("Mappa con linee");
        buttonMapLines.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(EcoDrive.this, EcoMapActivity.class);
                i.putExtra("test_location", true);
                EcoDrive.this.startActivity(i);
                EcoDrive.this.mDialog.dismiss();
            }
        });
        linearLayout.addView(buttonMapLines, new LinearLayout.LayoutParams(-2, -2));
        this.mDialog.setContentView(linearLayout);
        return this.mDialog;
    }

    /**
     * This dialog cannot be cancelled by Back or by a touch outside it, so the only way out is OK,
     * which also finishes the activity.
     */
    private Dialog createNoJourneyDialog() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle(R.string.ecodrive_no_found_journey_title);
        build.setPositiveButton(getString(R.string.ecodrive_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EcoDrive.this.finish();
            }
        });
        AlertDialog alert = build.create();
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
        return alert;
    }

    /**
     * Binds views from the layout chosen by selectLayout and installs their listeners. It must run
     * after setContentView and after mContext and mModelId are set, because it reads both. The
     * gallery and its auto-scroll exist only in portrait; in landscape mGallery stays null and
     * setupGallery does nothing.
     */
    private void drawLayout() {
        boolean isSuperAppLaunch = Constants.LAUNCH_SUPER_APP;
        this.mTextViewIndex = (TextView) findViewById(R.id.ecoindex_title);
        if (isSuperAppLaunch) {
            this.mTextViewIndex.setTextColor(getResources().getColor(R.color.ecodrive_white));
            this.mTextViewIndex.setTypeface(null, Typeface.NORMAL);
        } else {
            this.mTextViewIndex.setTextColor(getResources().getColor(R.color.ecodrive_white));
            this.mTextViewIndex.setTypeface(Utils.getTypeface(mContext, "Franks.ttf"));
        }
        if (Utils.isPortrait(this.getWindowManager().getDefaultDisplay())) {
            this.mGallery = (Gallery) findViewById(R.id.ecoindex_gallery);
            if (Constants.isLAUNCH_SUPER_APP()) {
                this.mGallery.setBackgroundColor(getResources().getColor(R.color.ecodrive_graphic_blue));
            }
            // Auto-scroll the gallery every 3 seconds, jumping back to the start after the last page
            this.mTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    // The TimerTask runs on the timer's own thread, so the fling is posted to
                    // mHandler to reach the Gallery on the UI thread.
                    EcoDrive.this.mHandler.post(new Runnable() {
                        public void run() {
                            // Positions 0 to 3 get a negative velocity of twice the screen width.
                            // From position 4 on, a positive velocity of five widths is used. Null
                            // motion events are passed with the velocities.
                            if (EcoDrive.this.mGallery.getSelectedItemPosition() < 4) {
                                EcoDrive.this.mGallery.onFling(null, null, Utils.getDisplayWidthPixels(EcoDrive.this) * -2.0f, 0.0f);
                            } else {
                                EcoDrive.this.mGallery.onFling(null, null, Utils.getDisplayWidthPixels(EcoDrive.this) * 5.0f, 0.0f);
                            }
                        }
                    });
                }
            }, 3000, 3000);
        }
        mLinearLayoutPlot = (LinearLayout) this.findViewById(R.id.plot_container);
        mImageViewLoadLogo = (ImageView) this.findViewById(R.id.logo_load);
        mImageButtonMap = (ImageButton) this.findViewById(R.id.button_ecodrive_map);
        // The map button sends each journey as its own extra, keyed by the length key plus a space
        // and the index, and sends the count under the plain key. Three journeys give keys ending
        // in 0, 1 and 2, and the receiver must rebuild the array with the same strings.
        mImageButtonMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(EcoDrive.this, EcoMapActivity.class);
                if (mJourneys != null && mJourneys.length > 0) {
                    i.putExtra("ecodrvire.extra.journey.array.length", mJourneys.length);
                    Journey[] journeys = mJourneys;
                    int length = journeys.length;
                    int index = 0;

                    while (index < length) {
                        Journey journey = journeys[index];
                        i.putExtra("ecodrvire.extra.journey.array.length " + index++, journey);
                    }
                }

                EcoDrive.this.startActivity(i);
            }
        });
        // The map button is wired but set to GONE, so it takes no layout space.
        mImageButtonMap.setVisibility(View.GONE);
        mImageButtonBadge = (ImageButton) this.findViewById(R.id.badge);
        mImageButtonBadge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(EcoDrive.this, BadgeActivity.class);
                // mModelId is sent under the brand_code key.
                i.putExtra("ecodrive.extra.vehicle", mVehicleId);
                i.putExtra("ecodrive.extra.auth.token", mAuthToken);
                i.putExtra("ecodrive.extra.brand_code", mModelId);
                EcoDrive.this.startActivity(i);
            }
        });
        mImageButtonEcoVille = (ImageButton) this.findViewById(R.id.button_ecoville);
        mImageButtonEcoVille.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(EcoDrive.this, EcovilleActivity.class);
                EcoDrive.this.startActivity(i);
            }
        });
        mLoadButton = (Button) findViewById(R.id.load_menu_btn);
        // The load button is shown only for model ids "20" and "21"; INVISIBLE keeps its layout
        // space for the others.
        if ("20".equals(mModelId) || "21".equals(mModelId)) {
            mLoadButton.setVisibility(View.VISIBLE);
        } else {
            mLoadButton.setVisibility(View.INVISIBLE);
        }

        mLoadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EcoDrive.this.runOnUiThread(new Runnable() {
                    public void run() {
                        showDialog(DIALOG_LOAD);
                    }
                });
            }
        });
        // manage information layout panel
        mRelativeLayoutPanelInformation = (RelativeLayout) findViewById(R.id.layout_label_upload);
        AdapterView view = (ListView) findViewById(R.id.listview_upload);

        if (view instanceof ListView) {
            mAdapterViewUpload = (ListView) view;
        } else if (view instanceof Gallery) {
            mAdapterViewUpload = (Gallery) view;
        }

        // The adapter is created here only when null. The fade-out in parseUploadServiceMessage
        // later drops it, and updateInformationPanel recreates it.
        if (mInformationPanelAdapter == null) {
            mInformationPanelAdapter = new InformationPanelAdapter<String>(getApplicationContext(), R.layout.ecodrive_information_panel_layout);
            mAdapterViewUpload.setAdapter(mInformationPanelAdapter);
        }
        mProgressBarPanelInformation = (ProgressBar) findViewById(R.id.progress_upload);
        // The spinner stays visible until the upload service sends STOP_PROGRESSBAR_UPLOAD.
        mProgressBarPanelInformation.setVisibility(ProgressBar.VISIBLE);
        mButtonPanel = (Button) findViewById(R.id.close_button_information);

        // Closing cancels any pending countdown so that its fade-out does not run, and mIsClosed
        // keeps later messages from reopening the panel.
        mButtonPanel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mRelativeLayoutPanelInformation != null) {
                    mIsClosed = true;
                    mRelativeLayoutPanelInformation.setVisibility(View.INVISIBLE);
                    if (mCounterDownTimer != null) {
                        mCounterDownTimer.cancel();
                    }
                }
            }
        });
    }

    /**
     * Runs the logout on a new thread to keep the network call off the UI thread. The app id comes
     * from EcodriveKeysHelper.
     */
    private void facebookLogout() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Facebook facebook = new Facebook(EcodriveKeysHelper.getInstance(EcoDrive.this).getSocialParameter("facebookAppId"));
                    facebook.logout(mContext);
                } catch (IOException e) {
                    // logout failures are ignored
                }
            }
        }).start();
    }

    /**
     * Shows the eco-index label and value. When the baseline request failed it shows the
     * not-available text instead, because every failure path passes null. Must run on the UI
     * thread.
     */
    private void fillData(GetTrendBaselineResponse result) {

        if (result != null) {
            String indexText = getString(R.string.ecodrive_ecoindex_name) + " " + result.getEcoIndex();

            mTextViewIndex.setText(indexText);
        } else {
            mTextViewIndex.setText(R.string.ecodrive_not_available);
        }
    }

    /**
     * Aggregates mJourneys into ten values that EcoIndexAdapter reads by position: distance,
     * efficiency, fuel, cost, acceleration, gear, overall, smoothness, CO2 and CO2 saving. The
     * array must be non-null; with an empty array the score averages divide zero by zero and give
     * NaN.
     */
    private float[] getAVGParameter() {
        float kmTotal = 0.0f;
        float fuelTotal = 0.0f;
        float eco = 0.0f;
        float eco_smooth = 0.0f;
        float eco_accel = 0.0f;
        float eco_gear = 0.0f;
        float cost = 0.0f;
        float co2 = 0.0f;
        float co2Saving = 0.0f;
        Journey[] journeys = mJourneys;
        int length = journeys.length;
        int i = 0;

        while (i < length) {
            Journey journey = journeys[i];

            // Distance, CO2 and the four category scores are summed only for journeys that have a
            // conventional fuel summary. The scores array must have at least four entries, read as
            // index 0 overall, 1 smoothness, 2 acceleration and 3 gear.
            if (journey.getConventionalFuelSummary() != null) {
                // Each running total is widened to double, added to and narrowed back to float, so
                // the totals keep float precision.
                double fuelConventionalTotal = fuelTotal;
                double c = journey.getConventionalFuelSummary().getFuelConsumed();

                Double.isNaN(fuelConventionalTotal);
                fuelTotal = (float) (fuelConventionalTotal + c);
                double k = (double) cost;
                c = journey.getConventionalFuelSummary().getCost();
                Double.isNaN(k);
                cost = (float) (k + c);
                k = (double) kmTotal;
                c = journey.getDistance();
                Double.isNaN(k);
                kmTotal = (float) (k + c);
                k = (double) co2;
                c = journey.getCo2Emitted();
                Double.isNaN(k);
                co2 = (float) (k + c);
                DrivingCategoryScore[] drivingCategoryScores = journey.getDrivingCategoryScores();

                eco += (float) drivingCategoryScores[0].getScore();
                eco_smooth += (float) drivingCategoryScores[1].getScore();
                eco_accel += (float) drivingCategoryScores[2].getScore();
                eco_gear += (float) drivingCategoryScores[3].getScore();
            }

            // Alternate-fuel consumption and cost are added to the same fuel and cost totals, so
            // the efficiency figure combines both fuels.
            if (journey.getAlternateFuelSummary() != null) {
                double fuelCBG = fuelTotal;
                double f = journey.getAlternateFuelSummary().getFuelConsumed();

                Double.isNaN(fuelCBG);
                double price = (double) cost;
                double p = journey.getAlternateFuelSummary().getCost();

                Double.isNaN(price);
                cost = (float) (price + p);
                fuelTotal = (float) (fuelCBG + f);
            }

            // CO2 savings are summed for every journey that has an alternate fuel saving, whether
            // or not it has a conventional summary.
            if (journey.getAlternateFuelSaving() != null) {
                double co2saving = co2Saving;
                double f = journey.getAlternateFuelSaving().getCo2();

                Double.isNaN(co2saving);
                co2Saving = (float) (co2saving + f);
            }
            i++;
        }

        // Score averages divide by the full journey count, including journeys without conventional
        // data. For example, overall scores of 80 and 60 plus one journey without a conventional
        // summary give (80+60)/3 ≈ 46.7. Cost and CO2 are returned as totals, not averages.
        int journeyCount = mJourneys.length;
        float avg_kml = calculateAVGEfficiency(kmTotal, fuelTotal);
        float avg_eco = eco / (float) journeyCount;
        float avg_eco_smooth = eco_smooth / (float) journeyCount;
        float avg_eco_accel = eco_accel / (float) journeyCount;
        float avg_eco_gear = eco_gear / (float) journeyCount;
        float avg_cost = cost;
        float avg_co2 = co2;

        // The element order here must match the positions EcoIndexAdapter reads.
        return new float[]{kmTotal, avg_kml, fuelTotal, avg_cost, avg_eco_accel, avg_eco_gear, avg_eco, avg_eco_smooth, avg_co2, co2Saving};
    }

    /**
     * Reads the vehicle, auth and fleet data sent by the launcher. Missing string extras become
     * null, the professional flag defaults to false and the load to -1. The fuel type id is also
     * written into the session map under the same key.
     */
    private void getExtraIntentData(Intent intent) {
        mAuthToken = intent.getStringExtra("ecodrive.extra.auth.token");
        mVehicleId = intent.getStringExtra("ecodrive.extra.vehicle");
        mVehicleName = intent.getStringExtra("ecodrive.extra.vehicle_name");
        mModelId = intent.getStringExtra("ecodrive.car.model.id");
        mUserId = intent.getStringExtra("ecodrive.extra.userid");
        mVehicleNip = intent.getStringExtra("ecodrive.extra.nip_vehicle");
        isProfessionalVehicle = intent.getBooleanExtra("ecodrive.extra.vehicle.isprofessional", false);
        vehicleLoad = intent.getIntExtra("ecodrive.extra.load.vehicle", -1);
        mFleetCode = intent.getStringExtra("ecodrive.extra.fleet");
        mMarketCode = intent.getStringExtra("ecodrive.extra.market_code");
        session.put("EXTRA_VEHICLE_FUEL_TYPE_ID", null);
        mVehicleFuelTypeId = intent.getStringExtra("EXTRA_VEHICLE_FUEL_TYPE_ID");
        session.put("EXTRA_VEHICLE_FUEL_TYPE_ID", mVehicleFuelTypeId);
    }

    /**
     * Shows the progress indicator and then requests the vehicle's journeys asynchronously. Every
     * listener callback posts to mHandler, so hideProgress, dialogs and view updates run on the UI
     * thread. Each failure path shows dialog 200 with the server-error text.
     */
    private void getJourneys() {
        mHandler.post(new Runnable() {
            public void run() {
                EcoDrive.this.showProgress(null);
            }
        });
        GetJourneysModifiedSinceRequest request = new GetJourneysModifiedSinceRequest();

        request.setAuthToken(mAuthToken);
        request.setVehicleId(mVehicleId);
        request.setListener(new NetworkServiceListener<GetJourneysModifiedSinceResponse>() {
            public void requestFailed(int status) {
                Utils.hardLong("Request failed, status=" + status);
                EcoDrive.this.mHandler.post(new Runnable() {
                    public void run() {
                        EcoDrive.this.hideProgress();
                        Bundle data = new Bundle();
                        data.putString("ecodrive.dialog.message", EcoDrive.this.getString(R.string.ecodrive_error_server));
                        EcoDrive.this.showDialog(200, data);
                    }
                });
            }

            public void requestFault(Fault fault) {
                String faultMessage = fault.getFault() + " - " + fault.getAdditionalInfo();
                Utils.hardLong("Request fault:" + faultMessage);
                EcoDrive.this.mHandler.post(new Runnable() {
                    public void run() {
                        EcoDrive.this.hideProgress();
                        Bundle data = new Bundle();
                        data.putString("ecodrive.dialog.message", EcoDrive.this.getString(R.string.ecodrive_error_server));
                        EcoDrive.this.showDialog(200, data);
                    }
                });
            }

            // An empty result sets mJourneyNoFound and shows the no-journeys dialog. Otherwise the
            // upload service is started, the plot and gallery are drawn and the badge task is
            // started. The progress indicator is hidden in both cases.
            public void requestPerformed(final GetJourneysModifiedSinceResponse result) {
                Utils.hardLong("Journeys loaded");
                EcoDrive.this.mHandler.post(new Runnable() {
                    public void run() {
                        EcoDrive.this.mJourneys = result.getJourneys();
                        if (mJourneys.length == 0) {
                            mJourneyNoFound = true;
                            EcoDrive.this.showDialog(DIALOG_NO_FOUND_JOURNEYS);
                        } else {
                            mJourneyNoFound = false;
                            // printPlot and the badge task both read mJourneys, so it is assigned
                            // before either runs.
                            EcoDrive.this.startUploadBinService(true);
                            Utils.shortLong("NUMERO JOURNEY " + mJourneys.length);
                            EcoDrive.this.printPlot();
                            EcoDrive.BadgeServiceLaunchTask badgeTask = new EcoDrive.BadgeServiceLaunchTask();
                            badgeTask.execute(EcoDrive.this.getApplicationContext());
                        }
                        EcoDrive.this.hideProgress();
                    }
                });
            }

            public void requestFailed(Throwable problem) {
                Utils.hardLong("Request failed, error message=" + problem.getMessage());
                EcoDrive.this.mHandler.post(new Runnable() {
                    public void run() {
                        EcoDrive.this.hideProgress();
                        Bundle data = new Bundle();
                        data.putString("ecodrive.dialog.message", EcoDrive.this.getString(R.string.ecodrive_error_server));
                        EcoDrive.this.showDialog(200, data);
                    }
                });
            }
        });
        NetworkService.getInstance().executeRequest(request);
        Utils.d("getJourneys END");
    }

    /**
     * Takes the token and vehicle id from the session's ECO_DRIVE_OBJ bean, which must be present,
     * and sets the vehicle name, user id and nip to empty strings.
     */
    private void getSessionData() {
        EcoDriveObjBean ecoDriveObj = (EcoDriveObjBean) SessionBean.getInstance().getSession().get("ECO_DRIVE_OBJ");
        mAuthToken = ecoDriveObj.getToken();
        mVehicleId = ecoDriveObj.getFiatId();
        mVehicleName = "";
        mUserId = "";
        mVehicleNip = "";

    }

    /**
     * Restores journeys, the eco index and any progress indicator from the keys written by
     * onSaveInstanceState; a null bundle leaves the fields unchanged. A progress message of -1
     * means the indicator was showing without a message. Callers catch any exception and finish
     * the activity.
     */
    private void getState(Bundle saved) {
        if (saved != null) {
            mJourneys = (Journey[]) saved.getSerializable("journeys");
            mEcoIndexResult = saved.getInt("eco_index_result", -1);
            mJourneys = (Journey[]) saved.getSerializable("journeys");
            if (saved.getBoolean("progress.shown")) {
                int message = saved.getInt("progress.message");
                if (message == -1) {
                    showProgress(null);
                } else {
                    showProgress(message);
                }
            }
        }
    }

    private void journeysRequest() {
        getJourneys();
    }

    /**
     * Handles upload service broadcasts: three control words, and any other text as a line for the
     * information panel. The receiver is registered without a scheduler handler, so this runs on
     * the main thread.
     */
    private void parseUploadServiceMessage(String message) {
        // START_TIMER starts a 2.5-second countdown whose ticks are ignored. If the panel is shown
        // when it ends, the fade-out is posted 2.2 seconds later, so the panel disappears about
        // 4.7 seconds after the message unless the user has closed it.
        if (message.equals("START_TIMER") && !mIsClosed) {
            mCounterDownTimer = new CountDownTimer(2500, 1000) {
                public void onFinish() {
                    Utils.d("countdown end");
                    if (mRelativeLayoutPanelInformation != null && mRelativeLayoutPanelInformation.isShown()) {
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                if (!mIsClosed) {
                                    mRelativeLayoutPanelInformation.setAnimation(AnimationUtils.loadAnimation(EcoDrive.this, R.anim.ecodrive_fadeout));
                                    mRelativeLayoutPanelInformation.setVisibility(View.INVISIBLE);
                                    mRelativeLayoutPanelInformation.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                                        public void onAnimationEnd(Animation anim) {
                                            // After the fade the adapter is emptied and dropped;
                                            // updateInformationPanel creates a new one for the
                                            // next message.
                                            mInformationPanelAdapter.clear();
                                            mInformationPanelAdapter.notifyDataSetChanged();
                                            mInformationPanelAdapter = null;
                                            mRelativeLayoutPanelInformation.setVisibility(View.INVISIBLE);
                                        }

                                        public void onAnimationRepeat(Animation anim) {
                                        }

                                        public void onAnimationStart(Animation anim) {
                                        }
                                    });
                                }
                            }
                        }, 2200);
                        Utils.d("animation posted");
                    }
                }

                public void onTick(long millisUntilFinished) {
                }
            };
            mCounterDownTimer.start();
        } else if (message.equals("STOP_PROGRESSBAR_UPLOAD")) {
            if (mProgressBarPanelInformation != null && mProgressBarPanelInformation.isShown()) {
                mProgressBarPanelInformation.setVisibility(View.INVISIBLE);
            }
        } else if (message.equals("START_UPDATE_GRAPHIC")) {
            mIsClosed = false;
            this.unlockRotation();
            journeysRequest();
            if (Constants.LAUNCH_SUPER_APP) {
                EcoDriveObjBean eco_obj = (EcoDriveObjBean) EcoDrive.this.session.get("ECO_DRIVE_OBJ");
                mTextViewIndex.setText(getString(R.string.ecodrive_ecoindex_name).toUpperCase() + " " + eco_obj.getEcoIndexValue());
            } else {
                performGetTrendBaseline();
            }
        } else {
            updateInformationPanel(message);
        }
    }

    /**
     * Draws the journeys as a Plot and hides the placeholder logo; tapping a point opens the
     * journey detail dialog with that point's index. With no journeys the plot container is hidden
     * and the logo shown.
     */
    private void printPlot() {
        if (mJourneys != null && mJourneys.length > 0) {
            Plot plot = new Plot(mJourneys, this);

            plot.setTag(PLOT_TAG);
            plot.setPlotListener(new Plot.PlotListener() {
                public void tapOnPoint(int i) {
                    Bundle b = new Bundle();
                    b.putInt("journey", i);
                    EcoDrive.this.showDialog(DIALOG_JOURNEY_DETAIL, b);
                }
            });
            if (mLinearLayoutPlot != null) {
                if (mImageViewLoadLogo != null && mImageViewLoadLogo.getVisibility() == View.VISIBLE) {
                    mImageViewLoadLogo.setVisibility(View.INVISIBLE);
                }
                // A visible container already holds a plot from an earlier call, so the tagged
                // view is swapped for the new one. If no tagged view is found, the new plot is not
                // added.
                if (mLinearLayoutPlot.getVisibility() == View.VISIBLE) {
                    View plotV = mLinearLayoutPlot.findViewWithTag(PLOT_TAG);

                    if (plotV != null) {
                        mLinearLayoutPlot.removeView(plotV);
                        mLinearLayoutPlot.addView(plot);
                        mLinearLayoutPlot.invalidate();
                    }
                } else {
                    mLinearLayoutPlot.setVisibility(View.VISIBLE);
                    mLinearLayoutPlot.addView(plot);
                    mLinearLayoutPlot.invalidate();
                }
            }
            // The gallery is rebuilt with fresh averages on every redraw; a null gallery is
            // skipped inside setupGallery.
            setupGallery(mGallery);
        } else {
            if (mLinearLayoutPlot != null && mLinearLayoutPlot.getVisibility() == View.VISIBLE) {
                mLinearLayoutPlot.setVisibility(View.INVISIBLE);
            }
            if (mImageViewLoadLogo != null && mImageViewLoadLogo.getVisibility() != View.VISIBLE) {
                mImageViewLoadLogo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A display of 720x1280 or 1280x720 gets the large layout, while 480x800 gets the standard
     * one. The two layouts use different frame ids for the graphics background. In super-app mode
     * this also recolours the header, pads the slider, wires the back controls to the host
     * delegate and shows the brand footer.
     */
    private void selectLayout() {

        Display display = this.getWindowManager().getDefaultDisplay();
        if ((display.getWidth() >= 540 && display.getHeight() >= 960)
                || (display.getWidth() >= 960 && display.getHeight() >= 540)) {
            // screens of at least 540x960 in either orientation
            setContentView(R.layout.ecodrive_540_x_960);
            FrameLayout frame1 = (FrameLayout) findViewById(R.id.graphics_frame1);
            if (Constants.LAUNCH_SUPER_APP) {
                frame1.setBackgroundColor(getResources().getColor(R.color.ecodrive_graphic_blue));
            }
        } else {

            setContentView(R.layout.ecodrive_ecodrive);
            FrameLayout frame2 = (FrameLayout) findViewById(R.id.graphics_frame2);
            if (Constants.LAUNCH_SUPER_APP) {
                frame2.setBackgroundColor(getResources().getColor(R.color.ecodrive_graphic_blue));
            }
        }

        RelativeLayout contentTopbar = (RelativeLayout) findViewById(R.id.content_topbar);
        if (Constants.LAUNCH_SUPER_APP) {
            contentTopbar.setBackgroundColor(getResources().getColor(R.color.ecodrive_header));

            LinearLayout slider = (LinearLayout) findViewById(R.id.slider_layout);

            // 220 is treated as dp and converted to pixels with rounding, so a density of 2.0
            // gives 440.
            int paddingPixel = 220;
            float density = getResources().getDisplayMetrics().density;
            final int paddingDp = (int) (paddingPixel * density + 0.5f);

            if (slider != null) {
                slider.setPadding(0, paddingDp, 0, 0);
            }
            final EcoDriveObjBean ecoDriveObj = (EcoDriveObjBean) this.session.get("ECO_DRIVE_OBJ");

            // backRelative and backButton belong to the superclass. Both hand control back to the
            // host delegate through ecoDriveDidFinish.
            backRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ecoDriveObj.getDelegate().ecoDriveDidFinish(EcoDrive.this);
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ecoDriveObj.getDelegate().ecoDriveDidFinish(EcoDrive.this);
                }
            });

            RelativeLayout footerImageTop = (RelativeLayout) findViewById(R.id.footer_logo);
            footerImageTop.setVisibility(View.VISIBLE);

            // Without the session bean no brand footer can be set, and the activity finishes.
            if (ecoDriveObj != null) {
                Log.d(getPackageName(), "ecoDriveObj.getBrandCode(): " + ecoDriveObj.getBrandCode());
                BrandManager.setBrandFooterUI(ecoDriveObj.getBrandCode(), footerImageTop, this);
            } else finish();
        } else {
            contentTopbar.setBackgroundColor(getResources().getColor(R.color.ecodrive_cyan));
        }
    }

    /**
     * Any touch on the gallery cancels the auto-scroll timer permanently. Returning false lets the
     * gallery still handle the touch.
     */
    private void setupGallery(Gallery gallery) {
        if (gallery != null) {
            // The adapter receives the ten aggregated values, the fuel type id and the market's
            // locale symbols.
            EcoIndexAdapter adapter = new EcoIndexAdapter(this, getAVGParameter(), this.mVehicleFuelTypeId);

            adapter.setSymbols(mHashMapLocale);
            gallery.setAdapter(adapter);
            gallery.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    mTimer.cancel();
                    return false;
                }
            });
        }
    }

    /**
     * Starts UploadBinService with the vehicle's credentials and fleet data. With start false the
     * service is always started. With start true it starts only when the vehicle has no nip, or
     * when automatic upload is off and the upload preference is on.
     */
    private void startUploadBinService(boolean start) {
        Intent serviceIntent = new Intent(this, UploadBinService.class);

        serviceIntent.putExtra("ecodrive.extra.auth.token", mAuthToken);
        serviceIntent.putExtra("ecodrive.extra.vehicle", mVehicleId);
        serviceIntent.putExtra("ecodrive.extra.nip_vehicle", mVehicleNip);
        serviceIntent.putExtra("ecodrive.extra.vehicle.isprofessional", isProfessionalVehicle);
        serviceIntent.putExtra("ecodrive.extra.load.vehicle", vehicleLoad);
        serviceIntent.putExtra("ecodrive.extra.fleet", mFleetCode);
        if (!start) {
            startService(serviceIntent);
        } else {
            String email = mSharedPreference.getString("email_remember_me", null);
            String password = mSharedPreference.getString("password_remember_me", null);
            // Automatic upload requires the preference (default true) and both stored remember-me
            // credentials. With default preferences and a saved email and password, upload is
            // automatic, so the service starts here only when the nip is null.
            boolean isAutomatic = mSharedPreference.getBoolean("automatic_upload", true) && email != null && password != null;
            boolean isUpload = mSharedPreference.getBoolean("upload", true);

            if (mVehicleNip == null || (!isAutomatic && isUpload)) {
                startService(serviceIntent);
            }
        }
    }

    private void stopBadgeService() {
        stopService(new Intent(this, BadgeService.class));
    }

    /**
     * selectLayout must set the content view before drawLayout looks up views. mContext is
     * assigned after selectLayout and before drawLayout, which uses it for the typeface.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEcoIndexResult = -1;
        mSharedPreference = getSharedPreferences("RuntimePreference", 0);
        this.ecoDriveObj = (EcoDriveObjBean) this.session.get("ECO_DRIVE_OBJ");

        selectLayout();

        mContext = this;

        // Demo mode parses journeys from a bundled JSON resource and skips saved state and intent
        // extras, so onResume finds mJourneys set and only draws the plot. A parse failure is
        // logged and leaves mJourneys null, so onResume requests journeys instead.
        if (this.ecoDriveObj != null && ecoDriveObj.isDemoMode()) {
            NetworkService service = NetworkService.getInstance();

            try {
                int jsonFileID = R.raw.ecodrive_getjourneymodifiedsince;
                String jsonString = Utils.loadJSONFromFileToString((Activity) ecoDriveObj.getDelegate(), jsonFileID);

                Utils.hardLong("JSON READ FROM FILE ecodrive_getjourneymodifiedsince: " + jsonString);
                GetJourneysModifiedSinceResponse journeysResponse = service.readFromInputStream(GetJourneysModifiedSinceResponse.class, NetworkService.convertStringToStream(jsonString));
                mJourneys = journeysResponse.getJourneys();
            } catch (Exception exception) {
                Utils.hardLong("Exception: " + exception.getMessage());
            }
        } else {
            try {
                // A restore failure calls finish, but onCreate still continues with the intent
                // extras.
                getState(savedInstanceState);
            } catch (Exception exception) {
                finish();
            }
            getExtraIntentData(getIntent());
        }

        // A NO_JOURNEY_FOR_VEHICLE session entry shows only the no-journeys dialog and skips
        // drawLayout, so the views are not bound.
        if (session != null && session.get("NO_JOURNEY_FOR_VEHICLE") != null) {
            showDialog(DIALOG_NO_FOUND_JOURNEYS);
        } else {
            // An absent or empty market code defaults to UK, which outside super-app mode also
            // selects the distance-per-fuel form in calculateAVGEfficiency.
            mMarketCode = mMarketCode != null && !mMarketCode.equals("") ? mMarketCode : "UK";
            mSymbolMap = SymbolMap.getInstance(this.getBaseContext(), "export_market.csv");
            mHashMapLocale = mSymbolMap.getPropertiesByCode(mMarketCode);
            drawLayout();
        }
    }

    /**
     * The managed-dialog framework calls this once per id, and per-showing data is set in
     * onPrepareDialog. Ids not handled here, such as the 200 used for errors, go to the
     * superclass.
     */
    protected Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            case DIALOG_LOGOUT:
                return createLogoutDialog();
            case DIALOG_NO_FOUND_JOURNEYS:
                return createNoJourneyDialog();
            case DIALOG_SHOW_MAP:
                return createMapDialog();
            case DIALOG_DEBUG_MAP:
                return createDebugMapDialog();
            case DIALOG_JOURNEY_DETAIL:
                return createJourneyDialog();
            case DIALOG_TIP:
                // The tip dialog is built with the model id; the tip index is applied in
                // onPrepareDialog.
                return new EcoTipDialog(mContext, mModelId);
            case DIALOG_BADGE:
                return createBadgeDialog(args);
            case DIALOG_LOAD:
                // The load dialog receives the token, vehicle id and current load value read from
                // the intent.
                return new LoadDialog(mContext, mAuthToken, mVehicleId, vehicleLoad);
        }
        return super.onCreateDialog(id, args);
    }

    /**
     * Update, Settings and Logout are added only outside super-app mode.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!Constants.LAUNCH_SUPER_APP) {
            menu.add(0, MENU_UPDATE, 0, getString(R.string.ecodrive_update)).setIcon(R.drawable.ecodrive_ic_menu_refresh);
            menu.add(0, MENU_SETTINGS, 0, getString(R.string.ecodrive_settings)).setIcon(R.drawable.ecodrive_ic_menu_preferences).setVisible(true);
            menu.add(0, MENU_LOGOUT, 0, getString(R.string.ecodrive_logout)).setIcon(R.drawable.ecodrive_menu_icon_logout);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {  //GESTISCO IL BOTTONE HOME
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            this.stopBadgeService();
        }
        return super.onKeyDown(keyCode, keyevent);
    }

    /**
     * MENU_UPDATE reloads journeys only, not the eco index. The superclass still receives every
     * selection afterwards.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {
            case MENU_LOGOUT:
                showDialog(DIALOG_LOGOUT, null);
                break;
            case MENU_MAP:
                intent = new Intent(this, EcoMapActivity.class);
                startActivity(intent);
                break;
            case MENU_ABOUT:
                break;
            case MENU_DEBUG:
                showDialog(DIALOG_DEBUG_MAP);
                break;
            case MENU_SETTINGS:
                Intent i = new Intent(this, Configuration.class);
                // Settings receives the user id read from the launch intent.
                i.putExtra("ecodrive.extra.userid", mUserId);
                startActivity(i);
                break;
            case MENU_UPDATE:
                getJourneys();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the auto-scroll timer so its task no longer posts flings to this activity's
        // gallery after it is destroyed.
        mTimer.cancel();
        super.onDestroy();
    }

    /**
     * Refreshes cached dialogs before each showing with the bundle passed to showDialog; args must
     * be non-null for the three cases here.
     */
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case DIALOG_TIP:
                EcoTipDialog tipDialog = (EcoTipDialog) dialog;
                tipDialog.setTextFromIndex(args.getInt(ECO_TIP_POSITION));
                break;
            case DIALOG_JOURNEY_DETAIL:
                // The journey index comes from a plot tap and indexes mJourneys, which must still
                // hold the array that was plotted.
                JourneyDetailsDialog jd = (JourneyDetailsDialog) dialog;

                jd.setJourney(mJourneys[args.getInt("journey")], true);
                jd.setSymbols(mHashMapLocale);
                jd.setMarketCode(mMarketCode);
                jd.setToken(mAuthToken);
                jd.setVehicle(mVehicleId);
                // Tips requested from inside the detail dialog are shown as DIALOG_TIP with the
                // current tip index.
                jd.setOnTipDialogListener(new TipDialogListener() {
                    public void showTipDialog(int actualIndex) {
                        Bundle b = new Bundle();
                        b.putInt(ECO_TIP_POSITION, actualIndex);
                        EcoDrive.this.showDialog(DIALOG_TIP, b);
                    }
                });
                jd.resetGallerySelection();
                break;
            // The badge alert kept the message from its first creation, so later badge broadcasts
            // replace its text here.
            case DIALOG_BADGE:
                ((AlertDialog) dialog).setMessage(args.getString("ecodrive.dialog.message"));
                break;
            default:
                super.onPrepareDialog(id, dialog, args);
        }
    }

    /**
     * Restores the same state as onCreate. A failure finishes the activity, and the framework's
     * own restore still runs afterwards.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            getState(savedInstanceState);
        } catch (Exception ex) {
            finish();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Handles three states: the no-journeys session flag, journeys already held, and nothing
        // held. Held journeys come from demo data, saved state or an earlier load, and only need
        // redrawing. When nothing is held, journeys and the eco index are requested; in super-app
        // mode the eco index comes from the session bean instead of the network.
        if (session != null && session.get("NO_JOURNEY_FOR_VEHICLE") != null) {
            showDialog(DIALOG_NO_FOUND_JOURNEYS);
        } else if (mJourneys != null && mJourneys.length > 0) {
            printPlot();
        } else {
            journeysRequest();
            if (Constants.LAUNCH_SUPER_APP) {
                EcoDriveObjBean eco_obj = (EcoDriveObjBean) session.get("ECO_DRIVE_OBJ");
                mTextViewIndex.setText(getString(R.string.ecodrive_ecoindex_name).toUpperCase() + " " + eco_obj.getEcoIndexValue());
            } else {
                performGetTrendBaseline();
            }
        }

        super.onResume();
    }

    /**
     * Writes the keys that getState reads back; null journeys and -1 values mark absent data.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mJourneys != null && mJourneys.length > 0) {
            outState.putSerializable("journeys", mJourneys);
        } else {
            outState.putSerializable("journeys", null);
        }

        if (mEcoIndexResult != -1) {
            outState.putInt("eco_index_result", mEcoIndexResult);
        } else {
            outState.putInt("eco_index_result", -1);
        }

        outState.putBoolean("progress.shown", progressShown);

        // A null message id is saved as -1, which getState turns back into showProgress(null).
        if (idProgressBarMessage == null) {
            outState.putInt("progress.message", -1);
        } else {
            outState.putInt("progress.message", idProgressBarMessage);
        }

    }

    /**
     * The receiver is registered here and unregistered in onStop, so upload and badge broadcasts
     * are handled only while the activity is started.
     */
    protected void onStart() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.selledor.ecodrive.upload.message");
        filter.addAction("com.selledor.ecodrive.badge.message");
        // From Android 13 the receiver is registered as not exported, so broadcasts sent by other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mUploadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mUploadReceiver, filter);
        }
        super.onStart();
    }

    protected void onStop() {
        this.unregisterReceiver(mUploadReceiver);
        super.onStop();
    }

    /**
     * Requests the eco-index baseline for the vehicle. All four listener callbacks go through
     * manageResponse, and the failure paths pass null so that fillData shows the not-available
     * text.
     */
    protected void performGetTrendBaseline() {
        Log.d(getPackageName(), "Method - performGetTrendBaseline");
        GetTrendBaseLineRequest request = new GetTrendBaseLineRequest();
        request.setAuthToken(mAuthToken);
        request.setVehicleId(mVehicleId);
        request.setListener(new NetworkServiceListener<GetTrendBaselineResponse>() {

            private void manageResponse(final GetTrendBaselineResponse response) {
                // Posts to the inherited handler so fillData runs on the UI thread; any exception
                // it throws is only logged.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fillData(response);
                        } catch (Exception exception) {
                            Utils.hardLong("Exception: " + exception.getMessage());
                        }
                    }
                });
            }

            @Override
            public void requestFailed(Throwable ex) {
                manageResponse(null);
            }

            @Override
            public void requestFault(Fault fault) {
                manageResponse(null);
            }

            @Override
            public void requestFailed(int status) {
                manageResponse(null);
            }

            @Override
            public void requestPerformed(GetTrendBaselineResponse response) {
                Utils.d("GET TREND BASELINE PERFORMED");
                manageResponse(response);
            }
        });
        NetworkService.getInstance().executeRequest(request);
    }

    /**
     * Opens the map without journey extras. Its View parameter fits the signature of a layout
     * onClick handler.
     */
    public void showMap(View view) {
        Intent i = new Intent(this, EcoMapActivity.class);
        startActivity(i);
    }

    /**
     * Adds one upload message line to the information panel, reopening the panel and its spinner
     * if the panel is hidden and the user has not closed it.
     */
    protected void updateInformationPanel(String message) {

        // When the upload reports no file and the last load found no journeys, an error dialog is
        // shown instead of a panel line.
        if (message.trim().equals(Utils.getString(mContext, R.string.ecodrive_no_file)) && mJourneyNoFound) {
            Bundle data = new Bundle();
            data.putString("ecodrive.dialog.message", getString(R.string.ecodrive_no_journeys_car));
            showDialog(200, data);
            return;
        }

        if ((!mRelativeLayoutPanelInformation.isShown()) && !mIsClosed) {
            mRelativeLayoutPanelInformation.setVisibility(View.VISIBLE);
            if (mProgressBarPanelInformation != null && (!mProgressBarPanelInformation.isShown())) {
                mProgressBarPanelInformation.setVisibility(View.VISIBLE);
            }
        }

        // The adapter is rebuilt here after a fade-out has dropped it, and it is bound to the list
        // view again.
        if (!mIsClosed) {
            if (mInformationPanelAdapter == null) {
                mInformationPanelAdapter = new InformationPanelAdapter<String>(
                        getApplicationContext(), R.layout.ecodrive_information_panel_layout);

                mAdapterViewUpload.setAdapter(mInformationPanelAdapter);
            }

            mInformationPanelAdapter.add(message);
            mInformationPanelAdapter.notifyDataSetChanged();
        }
    }


}
