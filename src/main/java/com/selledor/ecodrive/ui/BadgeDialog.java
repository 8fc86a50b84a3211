/*
 * Shows one badge in a dialog: a title, an image and a text, chosen by badge index and by whether
 * the badge was won. onCreate inflates the layout, finds the views and fills them; setBadge
 * refills them later for another badge. Image keys are the badge name plus a brand suffix built
 * from the brand code, and in super-app mode locked badges use a separate image map and the layout
 * is recolored gray and black. Won badges get a random line from a per-badge string array, locked
 * ones a fixed string.
 */
package com.selledor.ecodrive.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.badge.BadgeMapping;
import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.util.Log;
import com.selledor.ecodrive.util.Utils;

import java.util.Random;

public class BadgeDialog extends Dialog {
	private TextView txtBagde;
	private ImageView imgBadge;
	private Context context;
	private int badgeIndex;
	private TextView badge;
	private Typeface mTypeface;
	private boolean badgesWon;
	String brandName;
	String brandCode;

	
	/**
	 * Used for a known badge; the brand suffix is empty, so image keys are the bare badge names.
	 */
	public BadgeDialog(Context context, int badgeIndex,boolean badgesWon ) {
		super(context);
		this.context = context;
		this.badgeIndex=badgeIndex;
		this.badgesWon=badgesWon;
		this.brandName="";
		mTypeface = Utils.getTypeface(context, "Franks.ttf");
	}
	
	/**
	 * Sets only the brand; badgeIndex and badgesWon keep their defaults 0 and false, so the first
	 * fill shows the first badge as locked unless setBadge is called.
	 */
	public BadgeDialog(Context context, String brandCode) {
		
		super(context);
		this.context = context;
		mTypeface = Utils.getTypeface(context, "Franks.ttf");
		this.brandCode=brandCode;
		GetBrandName();

	}
	
	/**
	 * Only "JEEP" and "LANCIA" get a suffix, e.g. "JEEP" gives "_JEEP"; every other code gives the
	 * empty suffix. brandCode must not be null here, since equals is called on it.
	 */
	private void GetBrandName(){
		if(brandCode.equals("JEEP")){
			brandName="_".concat(brandCode);
		}else{
			if(brandCode.equals("LANCIA")){
				brandName="_".concat(brandCode);
			}else{
				brandName="";
			}
		}
		
		
	}
	
	
	/**
	 * Must run after setContentView, because it looks the views up in the inflated layout;
	 * setupLayoutValues relies on these fields being set.
	 */
	private void inizializeViewComponent(){
		txtBagde = (TextView)findViewById(R.id.txt_bagde);
		imgBadge = (ImageView)findViewById(R.id.img_bagde);
		badge = (TextView)findViewById(R.id.badge);
		// In super-app mode the container gets a dark gray background, the title strip a gray one,
		// and both texts turn black.
		if(Constants.LAUNCH_SUPER_APP) {
			LinearLayout llayout = (LinearLayout)findViewById(R.id.content_dialog_badge);
			llayout.setBackgroundColor(getContext().getResources().getColor(android.R.color.darker_gray));
			txtBagde.setBackgroundColor(getContext().getResources().getColor(R.color.ecodrive_graphic_gray));
			txtBagde.setTextColor(getContext().getResources().getColor(android.R.color.black));
			badge.setTextColor(getContext().getResources().getColor(android.R.color.black));
		}
		
	}
	
	
	/**
	 * Picks one string uniformly from the array resource, with the generator seeded from the
	 * current time on each call. An empty array makes nextInt throw IllegalArgumentException.
	 */
	private CharSequence message(int arrayId){
		
		Random r = new Random(System.currentTimeMillis());
		Resources res = context.getApplicationContext().getResources();
		String[] stringArray = res.getStringArray(arrayId);
		
		return stringArray[r.nextInt(stringArray.length)];
	}
	
	/**
	 * Fills title, image and text for the current badgeIndex and badgesWon; the views must already
	 * be found, so this can only run after onCreate. The key is built before the switch, so
	 * badgeIndex must be a valid index of mBadgesName even for an index the switch ignores.
	 */
	private void setupLayoutValues(){	
		// image keys carry the brand suffix, title keys do not
		String val=BadgeMapping.mBadgesName[badgeIndex]+brandName;
		
		// Indexes 0 to 4 have branches; any other index leaves the views unchanged apart from the
		// typeface.
		switch (badgeIndex) {
		case 0:

			txtBagde.setText(BadgeMapping.bTitleMap.get(BadgeMapping.mBadgesName[badgeIndex]));
			if (badgesWon) {

				// The map value is unboxed to int, so val must be a key of bImageMapMiddle; e.g.
				// with brand "JEEP" the lookup key is the badge name followed by "_JEEP".
				int result_newbie_badge_id = BadgeMapping.bImageMapMiddle.get(val);

				imgBadge.setImageResource(result_newbie_badge_id);

				badge.setText(message(R.array.ecodrive_badge_newbie));

			} else {
				int result_newbie_badge_id =0;
				// Locked images come from the super-app map in super-app mode and from the middle
				// map otherwise; both are looked up with the same suffixed key.
				if(Constants.LAUNCH_SUPER_APP) {
					result_newbie_badge_id = BadgeMapping.bLockImageMapSuperApp.get(val);
				}else{
					result_newbie_badge_id = BadgeMapping.bLockImageMapMiddle.get(val);
				}

				imgBadge.setImageResource(result_newbie_badge_id);

				badge.setText(getContext().getString(R.string.ecodrive_no_won_newbie_badge));
			}

			break;

		// Cases 1 to 4 repeat case 0, each with its own message array for a won badge and its own
		// fixed string for a locked one.
		case 1:

			txtBagde.setText(BadgeMapping.bTitleMap.get(BadgeMapping.mBadgesName[badgeIndex]));
			if (badgesWon) {

				int result_social_badge_id = BadgeMapping.bImageMapMiddle.get(val);

				imgBadge.setImageResource(result_social_badge_id);

				badge.setText(message(R.array.ecodrive_badge_social));

			} else {
				int result_social_badge_id=0;
				if(Constants.LAUNCH_SUPER_APP) {
					result_social_badge_id = BadgeMapping.bLockImageMapSuperApp.get(val);
				}else{
					result_social_badge_id = BadgeMapping.bLockImageMapMiddle.get(val);
				}

				imgBadge.setImageResource(result_social_badge_id);

				badge.setText(getContext().getString(
						R.string.ecodrive_no_won_social_badge));
			}

			break;

		case 2:

			txtBagde.setText(BadgeMapping.bTitleMap.get(BadgeMapping.mBadgesName[badgeIndex]));
			if (badgesWon) {

				int result_traveller_badge_id = BadgeMapping.bImageMapMiddle.get(val);

				imgBadge.setImageResource(result_traveller_badge_id);

				badge.setText(message(R.array.ecodrive_badge_traveller));

			} else {

				int result_traveller_badge_id=0;
				if(Constants.LAUNCH_SUPER_APP) {
					result_traveller_badge_id = BadgeMapping.bLockImageMapSuperApp.get(val);
				}else{
					result_traveller_badge_id = BadgeMapping.bLockImageMapMiddle.get(val);
				}

				imgBadge.setImageResource(result_traveller_badge_id);

				badge.setText(getContext().getString(
						R.string.ecodrive_no_won_traveller_badge));
			}

			break;
		case 3:

			txtBagde.setText(BadgeMapping.bTitleMap.get(BadgeMapping.mBadgesName[badgeIndex]));
			if (badgesWon) {

				int result_driving_king_badge_id = BadgeMapping.bImageMapMiddle.get(val);

				imgBadge.setImageResource(result_driving_king_badge_id);

				badge.setText(message(R.array.ecodrive_badge_driving_king));

			} else {

				int result_driving_king_badge_id=0;
				if(Constants.LAUNCH_SUPER_APP) {
					result_driving_king_badge_id = BadgeMapping.bLockImageMapSuperApp.get(val);
				}else{
					result_driving_king_badge_id = BadgeMapping.bLockImageMapMiddle.get(val);
				}

				imgBadge.setImageResource(result_driving_king_badge_id);

				badge.setText(getContext().getString(
						R.string.ecodrive_no_won_driving_king_badge));
			}

			break;

		case 4:

			txtBagde.setText(BadgeMapping.bTitleMap.get(BadgeMapping.mBadgesName[badgeIndex]));

			if (badgesWon) {

				int result_green_lover_badge_id = BadgeMapping.bImageMapMiddle.get(val);

				imgBadge.setImageResource(result_green_lover_badge_id);

				badge.setText(message(R.array.ecodrive_badge_green_lover));

			} else {

				int result_green_lover_badge_id=0;
				if(Constants.LAUNCH_SUPER_APP) {
					result_green_lover_badge_id = BadgeMapping.bLockImageMapSuperApp.get(val);
				}else{
					result_green_lover_badge_id = BadgeMapping.bLockImageMapMiddle.get(val);
				}

				imgBadge.setImageResource(result_green_lover_badge_id);

				badge.setText(getContext().getString(
						R.string.ecodrive_no_won_green_lover_badge));
			}

			break;
		default:
			break;
		}
		
		// Applied after the switch, so the title uses the custom font for every index, the default
		// one included.
		txtBagde.setTypeface(mTypeface);
		
		Log.i("TAG", "setup in dialog complete");
		
	}
	
	/**
	 * Refills an already created dialog; calling it before onCreate would find the view fields
	 * still null.
	 */
	public void setBadge(int badgeIndex, boolean badgesWon) {
		this.badgeIndex = badgeIndex;
		this.badgesWon = badgesWon;
		
		setupLayoutValues();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ecodrive_dialog_badge);
		setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Views must be looked up before they are filled, so this order is required.
        inizializeViewComponent();      
        setupLayoutValues();
	}
}
