/*
 * Evaluates five driving badges for one vehicle each time an intent arrives and broadcasts a
 * congratulation text when any is newly won. onHandleIntent copies the intent extras into fields,
 * clears the shared message buffer and opens a fresh BadgeStore; the badge checks then run in a
 * fixed order only when a non-blank vehicle id was supplied. Each check reads or writes that
 * vehicle's counters through BadgeStore and, on a win, appends a line through addText. The buffer
 * is broadcast only if at least one line was added.
 */
package com.selledor.ecodrive.badge;

import android.app.IntentService;
import android.content.Intent;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.util.Utils;

public class BadgeService extends IntentService {
	/**
	 * Parallel per-journey arrays: index i of stars and of distance describe the same journey, so
	 * they are only used when both are non-empty and equal in length.
	 */
	private float[] mStarsTravellerBadge;
	private double[] mDistanceTravellerBadge;
	private BadgeStore bStore;
	/**
	 * mEcoIndex is -1 when its extra is missing; mHalfJourney and mTotalJourney default to 0, so
	 * with neither extra present the driving king comparison is 0 >= 0.
	 */
	private int mEcoIndex, mJourneyTot, mHalfJourney, mTotalJourney;
	private String mVehicleId;
	/**
	 * Shared by all badge checks of one intent; onHandleIntent resets it to null, and null or
	 * empty means nothing was won.
	 */
	private StringBuffer message;

	public BadgeService() {
		super("com.selledor.ecodrive.BadgeService");
	}

	/**
	 * The first win adds the congratulation header before its own line, so two wins produce three
	 * lines: header, "-first", "-second".
	 */
	private void addText(int resource_id) {

		if (message == null){
			message = new StringBuffer();
		}

		if (message.length() == 0)
			message.append(Utils.getString(getApplicationContext(), R.string.ecodrive_congratulation) + "\n");
		message.append("-" + Utils.getString(getApplicationContext(), resource_id) + "\n");
	}

	/**
	 * Incentivare la condivisione dell'utilizzo dell'applicazione 100 condivisioni
	 */
	private void excuteSocialBadge() {
		Utils.d("social badge START");

		// Only reads the stored social count (0 when the vehicle has no row); nothing here writes
		// it, and the badge message fires only when it is exactly 100.
		int counter = bStore.isBadge("drive_social", mVehicleId);

		Utils.d("social badge: CONDIVISIONI: " + counter + ", limit is 100");
		if (counter == 100) {
			Utils.d("social badge WON: " + counter + " vs 100");

			addText(R.string.ecodrive_social_king_badge_update_message);
		}

		Utils.d("social badge END");
	}

	/**
	 * ecodrive_traveller_bagde l’utente ha effettuato almeno un viaggio della lunghezza
	 * di almeno 200 km con punteggio a stelle di almeno 4.5
	 */
	private void excuteTravellerBadge() {
		Utils.d("traveller badge START");

		// Any null, empty or mismatched-length array skips the traveller check entirely.
		if (mStarsTravellerBadge != null && mStarsTravellerBadge.length > 0 && mDistanceTravellerBadge != null && mDistanceTravellerBadge.length > 0 && mDistanceTravellerBadge.length == mStarsTravellerBadge.length) {
			for (int i = 0; i < mStarsTravellerBadge.length; i++) {
				if (mDistanceTravellerBadge[i] >= 200.0 && mStarsTravellerBadge[i] >= 4.5F) {

					Utils.d("traveller badge won");
					// Awarded only when the stored value is still 0 and the write succeeds;
					// returning here stops the loop so one intent yields at most one traveller
					// message.
					if (bStore.isBadge("traveller", mVehicleId) == 0 && bStore.addItem("traveller", mVehicleId, 1) > -1) {

						addText(R.string.ecodrive_traveller_badge_update_message);
						return;
					}
				}
			}
		}

		Utils.d("traveller badge END");
	}

	/**
	 * ecodrive_driving_king_bagde l’utente ha effettuato almeno metà dei viaggi del podio
	 */
	private void executeDrivingKingBadge() {
		Utils.d("driving king badge START");
		// A stored value other than 0 means the badge was already awarded, so it is never
		// re-announced.
		if (bStore.isBadge("driving_king", mVehicleId) == 0) {

			if (mTotalJourney >= mHalfJourney) {
				Utils.d("driving king badge WON");
				if (bStore.addItem("driving_king", mVehicleId, 1) > -1) {
					addText(R.string.ecodrive_driving_king_badge_update_message);
				}
			}
		}

		Utils.d("driving king badge END");
	}

	/**
	 * traveller_greenlover_bagde l’utente ha effettuato almeno un viaggio con ecoindex >= 90
	 */
	private void executeGreenLoverBadge() {
		Utils.d("green lover badge START");
		if (bStore.isBadge("drive_greenlover", mVehicleId) == 0) {

			if (mEcoIndex != -1 && mEcoIndex >= 90) {
				Utils.d("green lover badge WON");
				if (bStore.addItem("drive_greenlover", mVehicleId, 1) > -1) {

					addText(R.string.ecodrive_greenlover_badge_update_message);
				}
			}
		}

		Utils.d("green lover badge END");
	}

	/**
	 * ecodrive_newbie_badge: il contatore viene incrementato a ogni esecuzione,
	 * il badge è vinto quando raggiunge 25
	 */
	private void executeNewbieBadge() {
		Utils.d("newbie badge START");
		// The newbie counter is incremented on every run with a vehicle and written back before
		// the check; for example a stored 24 becomes 25 and wins, while later runs write 26, 27
		// and stay silent.
		int newbie = bStore.isBadge("newbie", mVehicleId);

		newbie++;
		if (bStore.addItem("newbie", mVehicleId, newbie) > -1) {

			if (newbie == 25) {
				Utils.d("newbie badge WON: " + newbie + " vs 25");
				addText(R.string.ecodrive_newbie_badge_update_message);
			}

		}

		Utils.d("newbie badge END");
	}

	private void getExtra(Intent intent) {
		// With a null intent the fields keep whatever the previous intent handled by this instance
		// set.
		if (intent != null) {
			mStarsTravellerBadge = intent.getFloatArrayExtra("ecodrive.extra.vehicle.journey.stars");
			mDistanceTravellerBadge = intent.getDoubleArrayExtra("ecodrive.extra.vehicle.journey.distance");
			mEcoIndex = intent.getIntExtra("ecodrive.extra.vehicle.ecoindex", -1);
			mVehicleId = intent.getStringExtra("ecodrive.extra.vehicle");
			mJourneyTot = intent.getIntExtra("ecodrive.extra.vehicle.journey.tot", -1);
			mHalfJourney = intent.getIntExtra("ecodrive.extra.journeys_half", 0);
			mTotalJourney = intent.getIntExtra("ecodrive.extra.journeys_total", 0);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Utils.d("BadgeService: onHandleIntent");

		getExtra(intent);
		// Cleared so text from a previous intent is not broadcast again.
		message = null;
		Intent broadCast = new Intent();
		bStore = new BadgeStore(getApplicationContext());

		/**
		 * se non ho un veicolo associato, non attivo i badge
		 */
		if (mVehicleId != null && !mVehicleId.trim().equals("")) {
			/**
			 * Social Badge
			 */
			excuteSocialBadge();

			/**
			 * Traveller Badge
			 */
			excuteTravellerBadge();

			/**
			 * Green Lover
			 */
			executeGreenLoverBadge();

			/**
			 * Driving King
			 */
			executeDrivingKingBadge();

			/**
			 * Newbie
			 */
			executeNewbieBadge();
		}

		// Sent with a permission, so only receivers holding it get the message.
		if (message != null && message.length() > 0) {
			broadCast.setAction("com.selledor.ecodrive.badge.message");
			broadCast.putExtra("MESSAGE", message.toString());
			sendBroadcast(broadCast, "com.selledor.ecodrive.permission_uc_mobile");
		}
	}
}
