/*
 * Creates and versions the app's local SQLite database through the platform's SQLiteOpenHelper.
 * The constructor only records the file name and schema version; the platform later calls onCreate
 * when the file does not exist yet, or onUpgrade when the stored version is lower than DB_VERSION.
 * onCreate builds six tables, each with its own CREATE statement. onUpgrade drops all six and
 * rebuilds them through onCreate, so an upgrade keeps no rows.
 */
package com.selledor.ecodrive.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selledor.ecodrive.util.Utils;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Version stored inside the database file; raising it makes the platform run onUpgrade on
	 * existing installs, which empties every table.
	 */
	private static final int DB_VERSION = 1;
	/**
	 * File name in the app's private database directory; changing it starts a new empty database
	 * and leaves the old file in place.
	 */
	private static final String DB_NAME = "ecodrive.db";
	private static final String TAG = "Ecodrive.DatabaseHelper";

	/**
	 * Nothing is opened here; the database is created or upgraded on the first getWritableDatabase
	 * or getReadableDatabase call. The null factory selects the default cursor type.
	 */
	public DatabaseHelper(final Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One buffer is reused for all six statements. It must be emptied after each execSQL,
		// because execSQL runs a single statement and leftover text would end up in front of the
		// next CREATE.
		StringBuffer stb = new StringBuffer();

		// LOCATION
		stb.append("CREATE TABLE location  (");
		// Autoincrement stops SQLite from reusing the ids of deleted rows, unlike a plain INTEGER
		// PRIMARY KEY.
		stb.append("_id INTEGER PRIMARY KEY autoincrement, ");
		stb.append("Date INTEGER, ");
		stb.append("Latitude REAL, ");
		stb.append("Longitude REAL);");

		db.execSQL(stb.toString());
		stb.delete(0, stb.length());

		// BLUETOOTH
		stb.append("CREATE TABLE bluetooth (");
		stb.append("_id INTEGER PRIMARY KEY autoincrement, ");
		stb.append("VehicleID TEXT, ");
		stb.append("MacAddress TEXT);");
 
		db.execSQL(stb.toString());
		stb.delete(0, stb.length());

		// APP SHARING
		stb.append("CREATE TABLE sharing ( ");
		// Keyed by UserID text rather than a numeric _id, so a second insert with the same UserID
		// fails the primary-key constraint.
		stb.append("UserID TEXT PRIMARY KEY, ");
		stb.append("FacebookToken TEXT, ");
		stb.append("TwitterToken TEXT,");
		stb.append("SecretTwitterToken TEXT);");

		db.execSQL(stb.toString());
		stb.delete(0, stb.length());

		// CAR CONFIGURATION
		stb.append("CREATE TABLE car_configuration (");
		stb.append("_id INTEGER PRIMARY KEY autoincrement,");
		stb.append("IDVettura INTEGER, ");
		stb.append("Veicolo TEXT, ");
		stb.append("Carrozzeria TEXT, ");
		stb.append("RST TEXT, ");
		stb.append("Cilindrata REAL, ");
		stb.append("Motorizzazione TEXT, ");
		stb.append("Cambio TEXT, ");
		stb.append("TipologiaCambio TEXT, ");
		stb.append("StopAndStart INTEGER, ");
		stb.append("NoteVersione TEXT, ");
		stb.append("TagliaPneuOmologazione TEXT, ");
		stb.append("CirconfRotolomento REAL, ");
		stb.append("CoefSlittamentoRuote REAL, ");
		stb.append("MomentoInerziaRuote REAL, ");
		stb.append("B0 REAL, ");
		stb.append("B1 REAL, ");
		stb.append("B2 REAL, ");
		stb.append("DensitaAria REAL, ");
		stb.append("CoefResAereodinamica REAL, ");
		stb.append("AreaFrontale REAL, ");
		stb.append("PesoTotaleAVuoto REAL, ");
		stb.append("MassaAsseAnt REAL, ");
		stb.append("MassaAssePost REAL, ");
		stb.append("I REAL, ");
		stb.append("II REAL, ");
		stb.append("III REAL, ");
		stb.append("IV REAL, ");
		stb.append("V REAL, ");
		stb.append("VI REAL, ");
		stb.append("RF REAL, ");
		stb.append("T0 REAL, ");
		stb.append("T1 REAL, ");
		stb.append("ForzaResFreni REAL, ");
		stb.append("MomentoInerziaMotore REAL, ");
		stb.append("DensitaCombustibile REAL, ");
		stb.append("RPMMin INTEGER, ");
		stb.append("ConsumoAlMinuto REAL, ");
		stb.append("PianoQuotatoMotRPM TEXT, ");
		stb.append("PianoQuotatoMotPotenza TEXT, ");
		stb.append("PianoQuotatoMotConsumo TEXT, ");
		stb.append("CurvaPotenzaRPM TEXT, ");
		stb.append("CurvaPotenzaPot TEXT, ");
		stb.append("Rendimento REAL, ");
		stb.append("Fuel TEXT, ");
		stb.append("PotereCalorifero INTEGER, ");
		stb.append("CoeffConsumiEcodrive REAL, ");
		stb.append("Co2Misto INTEGER, ");
		stb.append("CDWAnalogF0 INTEGER, ");
		stb.append("CDWAnalogF1 INTEGER, ");
		stb.append("CDWAnalogF2 INTEGER, ");
		stb.append("Professional TEXT, ");
		stb.append("FuelType INTEGER); ");

		db.execSQL(stb.toString());
		stb.delete(0, stb.length());

		// ECODRIVE INDEX
		stb.append("CREATE TABLE ecoindex ( ");
		stb.append("UserID TEXT PRIMARY KEY, ");
		stb.append("ecoindex INTEGER, ");
		stb.append("timestamp TEXT);");

		db.execSQL(stb.toString());
		stb.delete(0, stb.length());

		// BADGE TABLE
		stb.append("CREATE TABLE badge ( ");
		stb.append("_id INTEGER PRIMARY KEY autoincrement, ");
		stb.append("vehicle_id TEXT, ");
		stb.append("newbie INTEGER, ");
		stb.append("driving_king INTEGER, ");
		stb.append("traveller INTEGER, ");
		stb.append("drive_social INTEGER, ");
		stb.append("drive_greenlover INTEGER);");

		db.execSQL(stb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Utils.shortLong("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// IF EXISTS keeps a missing table from aborting the upgrade. Every table is then recreated
		// empty by onCreate, whatever oldVersion and newVersion are.
		db.execSQL("DROP TABLE IF EXISTS location");
		db.execSQL("DROP TABLE IF EXISTS sharing");
		db.execSQL("DROP TABLE IF EXISTS bluetooth");
		db.execSQL("DROP TABLE IF EXISTS ecoindex");
		db.execSQL("DROP TABLE IF EXISTS car_configuration");
		db.execSQL("DROP TABLE IF EXISTS badge");
		onCreate(db);
	}

}
