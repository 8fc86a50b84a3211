/*
 * Shows two community figures, a user count and a CO2 saving, in animated text views. onResume
 * picks one of three sources for them: a bundled raw resource when the session bean is in demo
 * mode, figures already held in the fields (restored by getState), or an asynchronous request
 * started by makeRequest. The value -1 in mCO2Saved and mTotalUsers means "not loaded", and
 * onSaveInstanceState writes them only when both are set, so recreation after a successful load
 * skips the network. Request callbacks post their view changes through mHandler, which onCreate
 * must create before onResume can start a request.
 */
package com.selledor.ecodrive;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selledor.ecodrive.brandization.BrandManager;
import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.integration.EcoDriveObjBean;
import com.selledor.ecodrive.model.CommunityInfo;
import com.selledor.ecodrive.model.SymbolMap;
import com.selledor.ecodrive.net.Fault;
import com.selledor.ecodrive.net.NetworkService;
import com.selledor.ecodrive.net.NetworkServiceListener;
import com.selledor.ecodrive.util.Log;
import com.selledor.ecodrive.util.Utils;

import java.util.HashMap;

public class EcovilleActivity extends EcoActivity {

    /**
     * Bundle keys under which onSaveInstanceState stores the loaded figures and getState reads
     * them back.
     */
    private static final String TOTAL_USERS = "totalUsers";
    private static final String CO2_SAVED = "co2saved";

    /**
     * Last parsed result, set either by the request callback or by the demo-mode parse in
     * onResume.
     */
    private CommunityInfo mCommunityInfo;
    /**
     * -1 means not loaded; onResume and onSaveInstanceState check both this and mTotalUsers
     * against -1 before using either.
     */
    private int mCO2Saved = -1;
    private int mTotalUsers = -1;
    /**
     * Created in onCreate on the thread that runs it, so Runnables posted from the request
     * callbacks run on that thread and can touch the views.
     */
    private Handler mHandler;

    private TextView mTextViewPop;
    private TextView mTextViewCO;


    /**
     * Read from the intent extra "ecodrive.extra.market_code" in onCreate, with "UK" used when the
     * extra is null or empty.
     */
    private String mMarketCode;
    /**
     * Market properties for mMarketCode; only "MassFormat" is read here, as the unit appended
     * after the CO2 number.
     */
    private HashMap<String, String> mHasMap;
    /**
     * Fade-in animation shared by both figure views; its end listener makes them visible.
     */
    private Animation mAnimation;

    /**
     * Restores both figures and, if a progress indicator was showing at save time, shows it again
     * with the same message id. A stored id of -1 stands for a null message and maps to
     * showProgress(null), mirroring how onSaveInstanceState encodes it. Missing keys default to
     * -1, so state saved before any data arrived leaves the figures unloaded and onResume will
     * request them.
     */
    private void getState(Bundle savedInstantState) {

        if (savedInstantState != null) {
            mTotalUsers = savedInstantState.getInt(TOTAL_USERS, -1);
            mCO2Saved = savedInstantState.getInt(CO2_SAVED, -1);
            if (savedInstantState.getBoolean("progress.shown")) {
                int id = savedInstantState.getInt("progress.message");
                if (id == -1) {
                    showProgress(null);
                } else {
                    showProgress(id);
                }
            }
        }
    }


    /**
     * Starts the asynchronous community-values request. On success it stores the figures and
     * updates the views; each of the three failure callbacks hides progress, shows dialog 200 with
     * the server-error message and calls unlockRotation.
     */
    private void makeRequest() {

        NetworkServiceListener<CommunityInfo> callback = new NetworkServiceListener<CommunityInfo>() {

            @Override
            public void requestPerformed(CommunityInfo object) {
                // The fields are written before posting, so the posted Runnable and any later
                // onSaveInstanceState see the same values.
                mCommunityInfo = object;
                // The cast narrows the CO2 total to an int, the form that is displayed and saved
                // to the Bundle.
                mCO2Saved = (int) mCommunityInfo.getTotalCO2Savings();
                mTotalUsers = mCommunityInfo.getTotalUsers();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each line is the localized label, a space and the number; the CO2 line
                        // also ends with a space and the market's MassFormat unit.
                        mTextViewPop.setText(getString(R.string.ecodrive_population) + " " +
                                String.valueOf(mTotalUsers));

                        mTextViewCO.setText(getString(R.string.ecodrive_co2saving) + " " +
                                String.valueOf(mCO2Saved) + " " + mHasMap.get("MassFormat"));

                        mTextViewPop.setVisibility(View.VISIBLE);
                        mTextViewCO.setVisibility(View.VISIBLE);

                        mTextViewPop.startAnimation(mAnimation);
                        mTextViewCO.startAnimation(mAnimation);

                        // Progress is hidden only after both views have been filled and their
                        // animations started.
                        hideProgress();

                    }
                });


            }

            @Override
            public void requestFailed(int code) {
                mHandler.post(new Runnable() {
                    public void run() {
                        hideProgress();

                        // display error dialog on fault
                        Bundle data = new Bundle();
                        data.putString("ecodrive.dialog.message",
                                getString(R.string.ecodrive_error_server));
                        showDialog(200, data);
                    }
                });

                unlockRotation();


            }


            @Override
            public void requestFailed(Throwable se) {
                Log.e(this.getClass().getSimpleName(), se.getLocalizedMessage(), se);
                mHandler.post(new Runnable() {
                    public void run() {
                        hideProgress();

                        // display error dialog on fault
                        Bundle data = new Bundle();
                        data.putString("ecodrive.dialog.message",
                                getString(R.string.ecodrive_error_server));
                        showDialog(200, data);
                    }
                });

                unlockRotation();
            }


            @Override
            public void requestFault(Fault fault) {

                mHandler.post(new Runnable() {
                    public void run() {
                        hideProgress();

                        // display error dialog on fault
                        Bundle data = new Bundle();
                        data.putString("ecodrive.dialog.message",
                                getString(R.string.ecodrive_error_server));
                        showDialog(200, data);
                    }
                });

                unlockRotation();
            }


        };

        // The outcome comes back through one of the four callback methods above.
        NetworkService.getInstance().getEcoVilleValues(callback);
    }

    /**
     * Builds the screen, loads the fade-in animation and fonts, hides both figure views, restores
     * saved state and resolves the market properties. Data loading is left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecodrive_ecoville);

        // With Constants.LAUNCH_SUPER_APP set, the header is hidden, the title bar turns blue and
        // a footer is shown, branded by the brand code of the session bean.
        if(Constants.LAUNCH_SUPER_APP){

            header.setVisibility(View.GONE);
            LinearLayout lLayoutTitle = (LinearLayout) findViewById(R.id.ll_title_ecoville);
            lLayoutTitle.setBackgroundColor(getResources().getColor(R.color.ecodrive_graphic_blue));

            // The bean is read from the session under "ECO_DRIVE_OBJ"; the footer branding depends
            // on its brand code.
            EcoDriveObjBean ecoDriveObj = (EcoDriveObjBean) session.get("ECO_DRIVE_OBJ");

            // Set footer
            RelativeLayout footer = (RelativeLayout) findViewById(R.id.footer_logo);
            footer.setVisibility(View.VISIBLE);

            Log.d(getPackageName(),"ecoDriveObj.getBrandCode(): "+ecoDriveObj.getBrandCode());
            BrandManager.setBrandFooterUI(ecoDriveObj.getBrandCode(), footer, this);
        }



        mHandler = new Handler();

        mAnimation = AnimationUtils.loadAnimation(EcovilleActivity.this, R.anim.ecodrive_fadein);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Visibility is set again when the fade ends. The cached-figures branch of onResume
            // starts the animation without setting the views visible, so this listener is what
            // shows them there.
            public void onAnimationEnd(Animation animation) {
                mTextViewPop.setVisibility(View.VISIBLE);
                mTextViewCO.setVisibility(View.VISIBLE);
            }

        });
        // Set typeface
        Typeface tf = Utils.getTypeface(this, "Franks.ttf");
        ((TextView) findViewById(R.id.tv_ecoville_title)).setTypeface(tf);
        // Set font Population
        mTextViewPop = (TextView) findViewById(R.id.tv_ecoville_text_pop);
        mTextViewPop.setTypeface(Utils.getTypeface(getApplicationContext(),
                "BionicComicItalic.ttf"));
        // Both figure views start invisible and become visible either when data is shown directly
        // or when the fade-in ends.
        mTextViewPop.setVisibility(View.INVISIBLE);
        // Set font Co2 Saved
        mTextViewCO = (TextView) findViewById(R.id.tv_ecoville_text_co);
        mTextViewCO.setTypeface(Utils.getTypeface(getApplicationContext(),
                "BionicComicItalic.ttf"));
        mTextViewCO.setVisibility(View.INVISIBLE);

        // Runs after the views are looked up; the figures restored here are rendered later in
        // onResume.
        getState(savedInstanceState);

        mMarketCode = this.getIntent().getStringExtra("ecodrive.extra.market_code");

        // Any non-empty value is kept as given, even one the CSV has no entry for; only null and
        // "" fall back.
        mMarketCode = (mMarketCode != null && !mMarketCode.equals("")) ? mMarketCode: "UK";

        /** Get properties of market */
        mHasMap = SymbolMap.getInstance(this.getBaseContext(), "export_market.csv")
                .getPropertiesByCode(mMarketCode);

    }

    /**
     * Picks the data source on every resume. Demo mode parses the bundled ecodrive_community
     * resource on this thread. Otherwise figures already loaded are redrawn, and only when either
     * one is still -1 does it show progress and start a network request. super.onResume runs last.
     */
    @Override
    protected void onResume() {

        /**
         * For demo mode.
         * -- get values from the ecodrive_community raw resource. NOT REAL values from server.
         */
        ecoDriveObj = (EcoDriveObjBean) session.get("ECO_DRIVE_OBJ");
        // Demo mode is checked first, so in demo mode any cached or restored figures are ignored
        // and the resource is read again on every resume.
        if (ecoDriveObj != null && ecoDriveObj.isDemoMode()) {
            NetworkService netService = NetworkService.getInstance();
            try {
                int idJSONFile = R.raw.ecodrive_community;
                // The resource is loaded through the bean's delegate, cast to Activity; a delegate
                // of another type throws ClassCastException, which is caught below.
                String strJSON = Utils.loadJSONFromFileToString((Activity) ecoDriveObj.getDelegate(),
                        idJSONFile);
                Utils.hardLong("JSON READ FROM FILE " + "ecodrive_community: " + strJSON);
                // The JSON text is turned into a stream and handed to parseXML, which yields the
                // CommunityInfo.
                mCommunityInfo = netService.parseXML(netService.convertStringToStream(strJSON));
                mCO2Saved = (int) mCommunityInfo.getTotalCO2Savings();
                mTotalUsers = mCommunityInfo.getTotalUsers();
                mTextViewPop.setText(getString(R.string.ecodrive_population) + " " +
                        String.valueOf(mTotalUsers));

                mTextViewCO.setText(getString(R.string.ecodrive_co2saving) + " " +
                        String.valueOf(mCO2Saved) + " " + mHasMap.get("MassFormat"));

                mTextViewPop.setVisibility(View.VISIBLE);
                mTextViewCO.setVisibility(View.VISIBLE);

                mTextViewPop.startAnimation(mAnimation);
                mTextViewCO.startAnimation(mAnimation);

            } catch (Exception ex) {
                // A failure in the demo load is only logged. If it happens before the views are
                // made visible, they stay hidden and no request is made.
                Utils.hardLong("Exception: " + ex.getMessage());
            }
        } else {
            // Both figures must be set; restored state always holds both or neither, because
            // onSaveInstanceState writes them together.
            if (mCO2Saved != -1 && mTotalUsers != -1) {

                mTextViewPop.setText(getString(R.string.ecodrive_population) + " "
                        + String.valueOf(mTotalUsers));

                mTextViewCO.setText(getString(R.string.ecodrive_co2saving) + " "
                        + String.valueOf(mCO2Saved)
                        + " " + mHasMap.get("MassFormat"));

                mTextViewPop.startAnimation(mAnimation);
                mTextViewCO.startAnimation(mAnimation);
            } else {
                // Make the request
                showProgress(null);
                // The progress shown just above is hidden by whichever callback fires.
                makeRequest();
            }
        }
        super.onResume();
    }

    /**
     * Saves the figures only when both are loaded, so a load that had not finished is done again
     * after recreation. The progress state is saved as a flag plus a message id, with -1 standing
     * for a null id, which is the format getState expects.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mCO2Saved != -1 && mTotalUsers != -1) {
            outState.putInt(TOTAL_USERS, mTotalUsers);
            outState.putInt(CO2_SAVED, mCO2Saved);
        }
        // progressShown and idProgressBarMessage are inherited state that describes the current
        // progress indicator.
        outState.putBoolean("progress.shown", progressShown);
        if (idProgressBarMessage == null) {
            outState.putInt("progress.message", -1);
        } else {
            outState.putInt("progress.message", idProgressBarMessage);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

}
