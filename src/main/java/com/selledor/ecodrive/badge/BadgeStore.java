/*
 * Stores badge progress in the SQLite table "badge" obtained through DatabaseHelper, with one row
 * per vehicle_id and one integer column per badge type. addItem either inserts a new row holding
 * the given column or, when the vehicle already has a row, hands off to updateBadgeStatus to
 * overwrite that column; isBadge reads one column back. The string overload of getRow turns a
 * vehicle's row into won/not-won flags, while the other overload builds the same five-key map from
 * numeric badge codes in a server response. Every database method opens its own database and
 * closes it, and any cursor, in a finally block.
 */
package com.selledor.ecodrive.badge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selledor.ecodrive.database.DatabaseHelper;
import com.selledor.ecodrive.model.service.user.GetMobileWonBadgesResponse;

import java.util.HashMap;

public class BadgeStore {
	private DatabaseHelper dbHelper;

	public BadgeStore(Context c) {
		dbHelper = new DatabaseHelper(c);
	}

	/**
	 * Writes increment as the new column value rather than adding to it; badgeType is used
	 * directly as the column name. Returns the number of rows updated, 0 when the vehicle has no
	 * row.
	 */
	private int updateBadgeStatus(String badgeType, String vehicleId, int increment) {
		SQLiteDatabase database = null;
		int updateItems = 0;
		try {
			database = dbHelper.getWritableDatabase();

			ContentValues args = new ContentValues();
			args.put(badgeType, increment);
			updateItems = database.update("badge", args, "vehicle_id = ?", new String[] { vehicleId });
		} finally {
			// chiudiamo il db se ancora aperto
			if (database != null)
				database.close();
		}

		return updateItems;
	}

	/**
	 * Inserisce le informazioni relative al badge nel database. Se per quel veicolo sono presenti già dei badge, viene aggiornata la colonna del badge
	 */
	public long addItem(String badgeType, String vehicleId, int increment) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		long id = -1;

		try {
			database = dbHelper.getWritableDatabase();

			/**
			 * recupero i dati relativi al veicolo se presenti
			 */
			cursor = database.query("badge", new String[] { (badgeType.equals("drive_greenlover") ? "drive_greenlover" : (badgeType.equals("drive_social") ? "drive_social" : (badgeType.equals("driving_king") ? "driving_king" : (badgeType.equals("traveller") ? "traveller" : "newbie")))) }, "vehicle_id = ?", new String[] { vehicleId }, null, null, null);

			// se non ci sono enrty, creo una nuova riga
			if (cursor.getCount() == 0) {
				// No row yet: insert one holding only the chosen column plus vehicle_id, with any
				// unrecognised type stored in newbie. Example: addItem("traveller", "V1", 1)
				// inserts {traveller=1, vehicle_id=V1}; insert returns the new row id, or -1 on
				// failure.
				ContentValues values = new ContentValues();

				if (badgeType.equals("drive_greenlover"))
					values.put("drive_greenlover", increment);
				else if (badgeType.equals("drive_social"))
					values.put("drive_social", increment);
				else if (badgeType.equals("driving_king"))
					values.put("driving_king", increment);
				else if (badgeType.equals("traveller"))
					values.put("traveller", increment);
				else values.put("newbie", increment);

				values.put("vehicle_id", vehicleId);
				id = database.insert("badge", null, values);
			} else {
				// ho già dei dati relativi al mezzo, li aggiorno

				if (cursor != null) {
					// Cursor and database are closed and nulled before updateBadgeStatus opens its
					// own connection, and nulling keeps the finally block from closing them a
					// second time.
					cursor.close();
					cursor = null;
				}
				if (database != null) {
					database.close();
					database = null;
				}

				// On this path the value returned is an updated-row count, not a row id.
				return (updateBadgeStatus(badgeType, vehicleId, increment));
			}
		} finally {
			// chiudiamo il cursore se ancora aperto
			if (cursor != null)
				cursor.close();

			// chiudiamo il db se ancora aperto
			if (database != null)
				database.close();
		}

		return id;
	}

	public HashMap<String, Boolean> getRow(String idVeicolo) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		HashMap<String, Boolean> badges = new HashMap<String, Boolean>();

		try {
			database = dbHelper.getWritableDatabase();
			// The "0,1" limit reads at most the first row for the vehicle.
			cursor = database.query("badge", new String[] { "newbie", "driving_king", "traveller", "drive_social", "drive_greenlover" }, "vehicle_id = ?", new String[] { idVeicolo }, null, null, null, "0,1");

			// With no row for the vehicle the map stays empty, so callers get no keys rather than
			// false flags.
			if (cursor != null && cursor.getCount() > 0) {
				badges = new HashMap<String, Boolean>();
				cursor.moveToFirst();

				// Win thresholds match BadgeService: newbie from 25, social from 100, and the other
				// badges at 1.
				if (cursor.getInt(cursor.getColumnIndex("newbie")) >= 25)
					badges.put("newbie", true);
				else badges.put("newbie", false);

				if (cursor.getInt(cursor.getColumnIndex("drive_social")) >= 100)
					badges.put("drive_social", true);
				else badges.put("drive_social", false);

				if (cursor.getInt(cursor.getColumnIndex("traveller")) == 1)
					badges.put("traveller", true);
				else badges.put("traveller", false);

				if (cursor.getInt(cursor.getColumnIndex("driving_king")) == 1)
					badges.put("driving_king", true);
				else badges.put("driving_king", false);

				if (cursor.getInt(cursor.getColumnIndex("drive_greenlover")) == 1)
					badges.put("drive_greenlover", true);
				else badges.put("drive_greenlover", false);
			}
		} finally {
			// chiudiamo il cursore se ancora aperto
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

			// chiudiamo il db se ancora aperto
			if (database != null) {
				database.close();
				database = null;
			}
		}

		return badges;
	}

	/**
	 * Returns the raw integer stored in the badgeType column for the vehicle, or 0 when either
	 * argument is null or blank or the vehicle has no row; badgeType is used directly as the
	 * column name.
	 */
	public int isBadge(String badgeType, String vehicleId) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		int count = 0;

		// devo avere i dati essenziali per interrogare
		if (badgeType != null && !badgeType.trim().equals("") && vehicleId != null && !vehicleId.trim().equals("")) {
			try {
				database = dbHelper.getWritableDatabase();
				cursor = database.query("badge", new String[] { badgeType }, "vehicle_id = ?", new String[] { vehicleId }, null, null, null);

				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					count = cursor.getInt(cursor.getColumnIndex(badgeType));
				}
			} finally {
				// chiudiamo il cursore se ancora aperto
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}

				// chiudiamo il db se ancora aperto
				if (database != null) {
					database.close();
					database = null;
				}
			}
		}

		return count;
	}

	/**
	 * Starts with all five badges false, then marks one true for each code 0 to 4 in the response;
	 * codes outside that range are ignored and duplicates just set the same flag again. Example:
	 * codes {2, 4} give traveller and drive_social true, the rest false.
	 */
	public HashMap<String, Boolean> getRow(GetMobileWonBadgesResponse GetMobileWonBadgesResponse) {
		HashMap<String, Boolean> badges = new HashMap<String, Boolean>();

		badges.put("newbie", false);
		badges.put("driving_king", false);
		badges.put("traveller", false);
		badges.put("drive_greenlover", false);
		badges.put("drive_social", false);

		int[] badgeList = GetMobileWonBadgesResponse.getBadges();

		for (int i = 0; i < badgeList.length; i++) {
			if (badgeList[i] == 0)
				badges.put("newbie", true);
			else if (badgeList[i] == 1)
				badges.put("driving_king", true);
			else if (badgeList[i] == 2)
				badges.put("traveller", true);
			else if (badgeList[i] == 3)
				badges.put("drive_greenlover", true);
			else if (badgeList[i] == 4)
				badges.put("drive_social", true);
		}

		return badges;
	}
}
