/*
 * Shows an eco-driving tip: a title, a why text and a what text from three parallel string arrays
 * plus an image, all picked by one index passed to setTextFromIndex after the dialog is created.
 * onCreate inflates and styles the layout, loads the arrays, and picks the drawable array by
 * brand: from modelId through Constants.checkBrandCode outside super-app mode, the generic one
 * inside it. In super-app mode the image instead comes from BrandManager by the session's brand
 * code, unless the session object is in demo mode.
 */
package com.selledor.ecodrive.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.SessionBean;
import com.selledor.ecodrive.brandization.BrandManager;
import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.integration.EcoDriveObjBean;
import com.selledor.ecodrive.util.Log;
import com.selledor.ecodrive.util.Utils;

import java.util.HashMap;
import java.util.Random;

public class EcoTipDialog extends Dialog {

	private TextView tipTitle;
	private TextView messageWhy;
	private TextView messageWhat;
	private ImageView image;
	private String[] titles;
	private String[] messagesWhy;
	private String[] messagesWhat;
	private String modelId;
	private Typeface mTypeface;
	private TypedArray drawables;
	/**
	 * Read from the SessionBean singleton when the dialog is built; setTextFromIndex takes the
	 * ECO_DRIVE_OBJ entry from it.
	 */
	protected HashMap<String, Object> session = SessionBean.getInstance().getSession();
	protected EcoDriveObjBean ecoDriveObj;

	public EcoTipDialog(Context context) {
		super(context);
		
		mTypeface = Utils.getTypeface(context, "Franks.ttf");
	}
		
	/**
	 * modelId is kept only outside super-app mode; in super-app mode it stays null and
	 * getBrandCode does not read it.
	 */
	public EcoTipDialog(Context context, String modelId_arg) {
		super(context);
		
		mTypeface = Utils.getTypeface(context, "Franks.ttf");
		
		if (!Constants.LAUNCH_SUPER_APP) 
			modelId = modelId_arg;
	}
	
	private void getBrandCode()	{
		
		Resources res = getContext().getResources();
		
		String brandCodeEcoTip = "";
		
		// The else binds to the inner if: a modelId with no entry in checkBrandCode falls back to
		// "FIAT". In super-app mode the code stays empty.
		if (!Constants.LAUNCH_SUPER_APP) 
			if (Constants.checkBrandCode.get(modelId) != null)		
				brandCodeEcoTip = String.valueOf(Constants.checkBrandCode.get(modelId));
			else			
				brandCodeEcoTip = "FIAT";
				
		// FIAT, JEEP and LANCIA each have their own drawable array; any other value, e.g. the
		// empty code in super-app mode, selects ecodrive_tip_drawable.
		if(brandCodeEcoTip.equals("FIAT")){
			
			drawables = res.obtainTypedArray(R.array.ecodrive_tip_drawable_fiat);
		} else if(brandCodeEcoTip.equals("JEEP")){
			
			drawables = res.obtainTypedArray(R.array.ecodrive_tip_drawable_jeep);
		} else if(brandCodeEcoTip.equals("LANCIA")){
			
			drawables = res.obtainTypedArray(R.array.ecodrive_tip_drawable_lancia);
			
		} else
				
			
		drawables = res.obtainTypedArray(R.array.ecodrive_tip_drawable);
	
	
		 
		
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Resources rs = getContext().getResources();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ecodrive_dialog_ecotip);
		setCancelable(true);
        setCanceledOnTouchOutside(true);
        
    
        // Super-app mode recolors the container and the header and gives the header a normal
        // system font; otherwise the header gets the custom font.
        if(Constants.LAUNCH_SUPER_APP) {
            LinearLayout llayout = (LinearLayout)findViewById(R.id.dialog_tip);
            llayout.setBackgroundColor(rs.getColor(R.color.ecodrive_graphic_blue));

            TextView ecoTipTextView = (TextView)findViewById(R.id.ecotip);
            ecoTipTextView.setBackgroundColor(rs.getColor(R.color.ecodrive_header));
            ecoTipTextView.setTextColor(rs.getColor(R.color.ecodrive_white));
            ecoTipTextView.setTypeface(null, Typeface.NORMAL);
        } else
            ((TextView)findViewById(R.id.ecotip)).setTypeface(mTypeface);
		
		//Inizializing view component;
		tipTitle = (TextView)findViewById(R.id.tip_title);
		messageWhy = (TextView)findViewById(R.id.tip_message_why);
        messageWhat = (TextView)findViewById(R.id.tip_message_what);
        image = (ImageView)findViewById(R.id.item_logo);
		
		//Inizializing array
		titles = rs.getStringArray(R.array.ecodrive_tip_titles);
		messagesWhy = rs.getStringArray(R.array.ecodrive_tip_messages_why);
		messagesWhat = rs.getStringArray(R.array.ecodrive_tip_messages_what);	
		
		
		// Runs last in onCreate, so drawables is ready before setTextFromIndex uses it.
		getBrandCode();
	

		
		
		
		
	}
	
	/**
	 * Returns a value from 0 to messagesWhy.length - 1, with the generator seeded from the current
	 * time.
	 */
	private int getRandomIndex() {
		
		Random r = new Random();
		r.setSeed(System.currentTimeMillis());
		return r.nextInt(messagesWhy.length);
	}
	/**
	 * textId must be a valid index for titles, both message arrays and drawables, and onCreate
	 * must have run, since the views and arrays are set there.
	 */
	public void setTextFromIndex(int textId) {
		tipTitle.setText(titles[textId]);
		messageWhy.setText(messagesWhy[textId]);
        messageWhat.setText(messagesWhat[textId]);


        if(Constants.LAUNCH_SUPER_APP) {
            ecoDriveObj = (EcoDriveObjBean) session.get("ECO_DRIVE_OBJ");
            Log.d(EcoTipDialog.class.getPackage().getName(), "EcoTipDialog: " + drawables.getString(textId) + " - ecoDriveObj.getBrandCode(): " + ecoDriveObj.getBrandCode());
            // Outside demo mode BrandManager picks the logo for the session's brand code and this
            // index; in demo mode the image comes from the brand drawable array.
            if(!ecoDriveObj.isDemoMode())
                BrandManager.setBrandLogoForChangeVehicleItem(ecoDriveObj.getBrandCode(), image, textId);
            else
                image.setImageDrawable(drawables.getDrawable(textId));
        }
        else
            image.setImageDrawable(drawables.getDrawable(textId));

	}
	
	@Override
	public void onStart() {
		// Scrolls back to the top before the dialog is shown, so each tip starts at its first
		// line.
		ScrollView scrollview = ((ScrollView) findViewById(R.id.scrollView));
		scrollview.scrollTo(0, 0);
		super.onStart();
	}
	
	@Override
	public void onDetachedFromWindow() {	
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onBackPressed() {
		dismiss();
		cancel();
		super.onBackPressed();
	}
}
