/*
 * Reads and writes vehicle configuration rows in the SQLite table car_configuration through a
 * DatabaseHelper. The row builder turns a CarConfiguration into ContentValues for the two insert
 * methods. The cursor mapper turns query rows back into CarConfiguration objects for every lookup
 * method. Each public method opens its own database handle and closes it in a finally block, so no
 * connection or cursor is shared between calls and callers need no setup or call order beyond
 * construction. The overloaded lookups build a WHERE clause from LIKE filters with values bound as
 * arguments, and return null, not an empty list, when nothing matches.
 */
package com.selledor.ecodrive.database.car;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selledor.ecodrive.database.DatabaseHelper;
import com.selledor.ecodrive.database.car.bean.CarConfiguration;
import com.selledor.ecodrive.ui.model.car.Car;
import com.selledor.ecodrive.util.Utils;

import java.util.ArrayList;

public class CarConfigurationStore {

	/**
	 * Helper created once per store and asked for a fresh database handle by every public method;
	 * each method closes that handle itself.
	 */
	private DatabaseHelper dbHelper;

	/**
	 * Each store builds its own DatabaseHelper from the given context; no database is opened until
	 * a query or insert method runs.
	 */
	public CarConfigurationStore(Context context){
		Utils.d("CarConfigurationStore constructor START");
		this.dbHelper = new DatabaseHelper(context);
		Utils.d("CarConfigurationStore constructor END");
	}

	/**
	 * Maps only the ten columns that the lookup queries select (IDVettura, Veicolo, Carrozzeria,
	 * RST, Motorizzazione, Cambio, TipologiaCambio, StopAndStart, Fuel, Professional); every other
	 * CarConfiguration field stays at its default. The cursor must already be on a valid row, and
	 * each query's column list must include all ten names, because these reads use them by name.
	 */
	private CarConfiguration carConfigurationByCursor(Cursor cCursor){
		CarConfiguration car = new CarConfiguration();
		car.setIdVettura(cCursor.getInt(cCursor.getColumnIndex("IDVettura")));
		car.setVeicolo(cCursor.getString(cCursor.getColumnIndex("Veicolo")));
		car.setCarrozzeria(cCursor.getString(cCursor.getColumnIndex("Carrozzeria")));
		car.setRST(cCursor.getString(cCursor.getColumnIndex("RST")));
		car.setMotorizzazione(cCursor.getString(cCursor.getColumnIndex("Motorizzazione")));
		car.setCambio(cCursor.getString(cCursor.getColumnIndex("Cambio")));
		car.setTipologiaCambio(cCursor.getString(cCursor.getColumnIndex("TipologiaCambio")));
		car.setStopAndStart(cCursor.getString(cCursor.getColumnIndex("StopAndStart")));
		car.setFuel(cCursor.getString(cCursor.getColumnIndex("Fuel")));
		car.setProfessional(cCursor.getString(cCursor.getColumnIndex("Professional")));
		return car;
	}

	/**
	 * Writes every stored attribute into ContentValues keyed by table column name, for the insert
	 * calls in both saveItem methods. It writes far more columns than carConfigurationByCursor
	 * reads back, so a row saved here and read by a lookup comes back with only the ten selected
	 * fields. The Java getter and column name differ in a few places (getCoefConsumiEcodrive to
	 * CoeffConsumiEcodrive, getCO2Misto to Co2Misto), so renames must keep the column key.
	 */
	private ContentValues row(CarConfiguration car){
		ContentValues values = new ContentValues();
		values.put("IDVettura", car.getIdVettura());
		values.put("Veicolo", car.getVeicolo());
		values.put("Carrozzeria", car.getCarrozzeria());
		values.put("RST", car.getRST());
		values.put("Cilindrata", car.getCilindrata());
		values.put("Motorizzazione", car.getMotorizzazione());
		values.put("Cambio", car.getCambio());
		values.put("TipologiaCambio", car.getTipologiaCambio());
		values.put("StopAndStart", car.getStopAndStart());
		values.put("NoteVersione", car.getNoteVersione());
		values.put("TagliaPneuOmologazione", car.getTagliaPneuOmologazione());
		values.put("CirconfRotolomento", car.getCirconfRotolomento());
		values.put("CoefSlittamentoRuote", car.getCoefSlittamentoRuote());
		values.put("MomentoInerziaRuote", car.getMomentoInerziaRuote());
		values.put("B0", car.getB0());
		values.put("B1", car.getB1());
		values.put("B2", car.getB2());
		values.put("DensitaAria", car.getDensitaAria());
		values.put("CoefResAereodinamica", car.getCoefResAereodinamica());
		values.put("AreaFrontale", car.getAreaFrontale());
		values.put("PesoTotaleAVuoto", car.getPesoTotaleAVuoto());
		values.put("MassaAsseAnt", car.getMassaAsseAnt());
		values.put("MassaAssePost", car.getMassaAssePost());
		values.put("I", car.getI());
		values.put("II", car.getII());
		values.put("III", car.getIII());
		values.put("IV", car.getIV());
		values.put("V", car.getV());
		values.put("VI", car.getVI());
		values.put("RF", car.getRF());
		values.put("T0", car.getT0());
		values.put("T1", car.getT1());
		values.put("ForzaResFreni", car.getForzaResFreni());
		values.put("MomentoInerziaMotore", car.getMomentoInerziaMotore());
		values.put("DensitaCombustibile", car.getDensitaCombustibile());
		values.put("RPMMin", car.getRPMMin());
		values.put("ConsumoAlMinuto", car.getConsumoAlMinuto());
		values.put("PianoQuotatoMotRPM", car.getPianoQuotatoMotRPM());
		values.put("PianoQuotatoMotPotenza", car.getPianoQuotatoMotPotenza());
		values.put("PianoQuotatoMotConsumo", car.getPianoQuotatoMotConsumo());
		values.put("CurvaPotenzaRPM", car.getCurvaPotenzaRPM());
		values.put("CurvaPotenzaPot", car.getCurvaPotenzaPot());
		values.put("Rendimento", car.getRendimento());
		values.put("Fuel", car.getFuel());
		values.put("PotereCalorifero", car.getPotereCalorifero());
		values.put("CoeffConsumiEcodrive", car.getCoefConsumiEcodrive());
		values.put("Co2Misto", car.getCO2Misto());
		values.put("CDWAnalogF0", car.getCdwAnalogF0());
		values.put("CDWAnalogF1", car.getCdwAnalogF1());
		values.put("CDWAnalogF2", car.getCdwAnalogF2());
		values.put("Professional", car.getProfessional());
		values.put("FuelType", car.getFuelType());
		return values;
	}

	/**
	 * Passing null for both where arguments deletes every row of car_configuration in one call.
	 */
	public void deleteAll(){
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getReadableDatabase();
			db.delete("car_configuration", null, null);
		}finally{
			if(db != null){
				db.close();
			}
		}
	}

	/**
	 * Counts by loading all rows and reading Cursor.getCount, so the cost grows with the table
	 * size; -1 is returned only when the query yields no cursor at all.
	 */
	public int numberOfConfiguration(){
		SQLiteDatabase db = null;
		Cursor cCursor = null;
		try {
			db = this.dbHelper.getReadableDatabase();
			cCursor = db.query("car_configuration", null, null, null, null, null, null);
			return cCursor != null?cCursor.getCount():-1;
		}finally{
			if(db != null){
				db.close();
			}
			if(cCursor != null){
				cCursor.close();
			}
		}
	}

	/**
	 * Inserts a single row outside any explicit transaction. SQLiteDatabase.insert reports failure
	 * by returning -1 rather than throwing, and that result is discarded, so a failed insert goes
	 * unreported to the caller.
	 */
	public void saveItem(CarConfiguration centry) {
		ContentValues values = row(centry);
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getWritableDatabase();
			db.insert("car_configuration", null, values);
		} finally {
			if(db != null){
				db.close();
			}
		}
	}


	/**
	 * Inserts the whole list inside one transaction, so either all rows are committed or, if any
	 * exception is thrown, none are.
	 */
	public void saveItem(ArrayList<CarConfiguration> entries) {
		SQLiteDatabase db = null;
		try{
			db = this.dbHelper.getWritableDatabase();
			db.beginTransaction();
			for (CarConfiguration cconfig : entries){
				ContentValues values = row(cconfig);
				db.insert("car_configuration", null, values);
				values.clear();
			}
			// Marking the transaction successful only after the loop finishes means an exception
			// midway skips this call, and endTransaction below then rolls back every insert from
			// this batch.
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			// Exceptions are logged and swallowed, so the caller cannot tell a rolled-back batch
			// from a committed one except by querying again.
			Utils.printError(e);
		}
		finally {

			// endTransaction must run before close; it is wrapped in its own try so a failure here
			// is logged instead of replacing the earlier outcome.
			try{
				if(db!=null){
					db.endTransaction();
					db.close();
				}
			}
			catch(Exception e){
				Utils.printError(e);
			}

		}
	}


	/**
	 * Returns every row matching the vehicle text, RST family, optional body letter, optional
	 * fuel, the professional flag and an optional body-class list, or null when no row matches.
	 */
	public ArrayList<CarConfiguration> getCarsByVeicolo(String veicolo, String rst, String carrozzeria, String fuel, boolean isProfessional, String classeCarrozzeria){
		ArrayList<CarConfiguration> cars = null;
		Cursor cCursor = null;
		SQLiteDatabase db = null;
		try{
			db = this.dbHelper.getWritableDatabase();
			StringBuffer clause = new StringBuffer();
			// These ten columns must match what carConfigurationByCursor reads by name.
			String [] columnsToReturn ={"IDVettura", "Carrozzeria", "Professional", "Motorizzazione", "Fuel", "Cambio","StopAndStart", "RST", "TipologiaCambio", "Veicolo"};
			ArrayList<String> args = new ArrayList<String>();

			// The vehicle text is matched as a substring; a null veicolo is concatenated as the
			// text null, giving the pattern %null%.
			clause.append("Veicolo LIKE ? ");
			args.add("%"+veicolo+"%");

			// RST is always filtered. EVO and FL (after trimming) select rows whose RST starts
			// with that word. Any other value, including null, selects rows whose RST contains a
			// hyphen anywhere.
			if(rst != null && rst.trim().equals("EVO")){
				clause.append("AND RST LIKE ? ");
				args.add("EVO%");
			}
			else if(rst != null && rst.trim().equals("FL")){
				clause.append("AND RST LIKE ? ");
				args.add("FL%");
			}
			else{
				clause.append("AND RST LIKE ? ");
				args.add("%-%");
			}

			// Only the first character of the body text is matched, so Carrozzeria "SW" becomes
			// the pattern %S% and matches any body containing an S.
			if(carrozzeria!=null && !carrozzeria.trim().equals("")){
				clause.append("AND Carrozzeria LIKE ? ");
				args.add("%"+carrozzeria.substring(0, 1)+"%");
			}

			if(fuel!=null && !fuel.trim().equals("")){
				clause.append("AND Fuel LIKE ? ");
				args.add("%"+fuel+"%");
			}

			// The professional column is compared as text: true requires it to contain VERO, false
			// requires it to contain FALSO, so rows holding neither are never returned.
			if(isProfessional){
				clause.append("AND Professional LIKE ? ");
				args.add("%VERO%");
			}
			else{
				clause.append("AND Professional LIKE ? ");
				args.add("%FALSO%");
			}

			// A value with no comma is used whole and untrimmed as one substring pattern. An empty
			// string still splits into one element and yields %%, which matches every non-null
			// Carrozzeria. With commas the parts are trimmed and ORed inside parentheses. For
			// example "A, B" appends AND ( Carrozzeria LIKE ? OR  Carrozzeria LIKE ?) with
			// arguments %A% and %B%.
			if (classeCarrozzeria != null){
				String [] carrozzerie = classeCarrozzeria.split(",");

				if (carrozzerie.length == 1){
					clause.append("AND Carrozzeria LIKE ? ");
					args.add("%"+classeCarrozzeria+"%");
				}else{
					clause.append("AND (");
					int i = 0;
					for (String carr : carrozzerie) {
						// Only the last element omits the trailing OR, so the group closes cleanly
						// after the final pattern.
						if (i == carrozzerie.length-1){
							clause.append(" Carrozzeria LIKE ?");
							args.add("%"+carr.trim()+"%");
						}else{
							clause.append(" Carrozzeria LIKE ? OR ");
							args.add("%"+carr.trim()+"%");
						}
						i++;
					}
					clause.append(")");
				}
			}

			Utils.shortLong("QUERY 2" + clause.toString());
			cCursor = db.query("car_configuration", columnsToReturn, clause.toString(), args.toArray(new String[]{}), null, null, null);

			// The list is created only when at least one row exists, which is why callers receive
			// null rather than an empty list for no match.
			if(cCursor != null && cCursor.getCount() > 0){
				cars = new ArrayList<CarConfiguration>(cCursor.getCount());
				cCursor.moveToFirst();
				while(!cCursor.isAfterLast()) {
					cars.add(carConfigurationByCursor(cCursor));
					cCursor.moveToNext();
				}
			}
		}
		finally {
			if(db != null){
				db.close();
			}
			if(cCursor != null){
				cCursor.close();
			}
		}
		return cars;
	}

	/**
	 * Same filters as the six-argument lookup plus an optional engine substring. Here the body
	 * class is a single substring and is skipped when empty or blank, instead of being split on
	 * commas.
	 */
	public ArrayList<CarConfiguration> getCarsByVeicolo(String veicolo, String rst, String carrozzeria, String fuel, String motorizzazione, boolean isProfessional, String classeCarrozzeria){
		ArrayList<CarConfiguration> cars = null;
		Cursor cCursor = null;
		SQLiteDatabase db = null;
		try{
			db = this.dbHelper.getWritableDatabase();
			StringBuffer clause = new StringBuffer();
			String [] columnsToReturn ={"IDVettura", "Carrozzeria", "Professional", "Motorizzazione", "Fuel", "Cambio","StopAndStart", "RST", "TipologiaCambio", "Veicolo"};
			ArrayList<String> args = new ArrayList<String>();

			clause.append("Veicolo LIKE ? ");
			args.add("%"+veicolo+"%");

			if(rst != null && rst.trim().equals("EVO")){
				clause.append("AND RST LIKE ? ");
				args.add("EVO%");
			}
			else if(rst != null && rst.trim().equals("FL")){
				clause.append("AND RST LIKE ? ");
				args.add("FL%");
			}
			else{
				clause.append("AND RST LIKE ? ");
				args.add("%-%");
			}

			if(carrozzeria!=null && !carrozzeria.trim().equals("")){
				clause.append("AND Carrozzeria LIKE ? ");
				args.add("%"+carrozzeria.substring(0, 1)+"%");
			}

			if(fuel!=null && !fuel.trim().equals("")){
				clause.append("AND Fuel LIKE ? ");
				args.add("%"+fuel+"%");
			}

			// The engine filter is added only for non-blank input and is matched as a substring,
			// untrimmed.
			if(motorizzazione !=null && !motorizzazione.trim().equals("")){
				clause.append("AND Motorizzazione LIKE ? ");
				args.add("%"+motorizzazione+"%");
			}

			if(isProfessional){
				clause.append("AND Professional LIKE ? ");
				args.add("%VERO%");
			}
			else{
				clause.append("AND Professional LIKE ? ");
				args.add("%FALSO%");
			}

			// Unlike the comma-splitting overloads, an empty or blank class adds no condition at
			// all.
			if (classeCarrozzeria != null && !classeCarrozzeria.trim().equals("")){
				clause.append("AND Carrozzeria LIKE ? ");
				args.add("%"+classeCarrozzeria+"%");
			}

			Utils.shortLong("QUERY " + clause.toString());
			cCursor = db.query("car_configuration", columnsToReturn, clause.toString(), args.toArray(new String[]{}), null, null, null);

			if(cCursor != null && cCursor.getCount() > 0){
				cars = new ArrayList<CarConfiguration>(cCursor.getCount());
				cCursor.moveToFirst();
				while(!cCursor.isAfterLast()) {
					cars.add(carConfigurationByCursor(cCursor));
					cCursor.moveToNext();
				}
			}
		}
		finally {
			if(db != null){
				db.close();
			}
			if(cCursor != null){
				cCursor.close();
			}
		}
		return cars;
	}

	/**
	 * Narrowest list lookup: only vehicle text, RST family, professional flag and the
	 * comma-separated body class take part. There is no fuel, engine or single-body filter.
	 */
	public ArrayList<CarConfiguration> getCarsByVeicolo(String veicolo, String rst, boolean isProfessional, String classeCarrozzeria){
		ArrayList<CarConfiguration> cars = null;
		Cursor cCursor = null;
		SQLiteDatabase db = null;
		try{
			db = this.dbHelper.getWritableDatabase();
			StringBuffer clause = new StringBuffer();
			String [] columnsToReturn ={"IDVettura", "Carrozzeria", "Professional", "Motorizzazione", "Fuel", "Cambio","StopAndStart", "RST", "TipologiaCambio", "Veicolo"};
			ArrayList<String> args = new ArrayList<String>();

			clause.append("Veicolo LIKE ? ");

			args.add("%"+veicolo+"%");

			if(rst != null && rst.trim().equals("EVO")){
				clause.append("AND RST LIKE ? ");
				args.add("EVO%");
			}
			else if(rst != null && rst.trim().equals("FL")){
				clause.append("AND RST LIKE ? ");
				args.add("FL%");
			}
			else{
				clause.append("AND RST LIKE ? ");
				args.add("%-%");
			}

			if(isProfessional){
				clause.append("AND Professional LIKE ? ");
				args.add("%VERO%");
			}
			else{
				clause.append("AND Professional LIKE ? ");
				args.add("%FALSO%");
			}

			if (classeCarrozzeria != null){
				String [] carrozzerie = classeCarrozzeria.split(",");

				if (carrozzerie.length == 1){
					clause.append("AND Carrozzeria LIKE ? ");
					args.add("%"+classeCarrozzeria+"%");
				}else{
					clause.append("AND (");
					int i = 0;
					for (String carr : carrozzerie) {
						if (i == carrozzerie.length-1){
							clause.append(" Carrozzeria LIKE ?");
							args.add("%"+carr.trim()+"%");
						}else{
							clause.append(" Carrozzeria LIKE ? OR ");
							args.add("%"+carr.trim()+"%");
						}
						i++;
					}
					clause.append(")");
				}
			}

			Utils.shortLong("QUERY " + clause.toString());
			// The same clause is logged twice, through shortLong and through d.
			Utils.d("QUERY SELECT AUTO "+clause.toString());

			cCursor = db.query("car_configuration", columnsToReturn, clause.toString(), args.toArray(new String[]{}), null, null, null);

			if(cCursor != null && cCursor.getCount() > 0){
				cars = new ArrayList<CarConfiguration>(cCursor.getCount());
				cCursor.moveToFirst();
				while(!cCursor.isAfterLast()) {
					cars.add(carConfigurationByCursor(cCursor));
					cCursor.moveToNext();
				}
			}
		}
		finally {
			if(db != null){
				db.close();
			}
			if(cCursor != null){
				cCursor.close();
			}
		}
		return cars;
	}

	/**
	 * Single-result variant with optional engine and gearbox-type substrings. When several rows
	 * match, only the first row in cursor order is returned; null when none match.
	 */
	public CarConfiguration getCarsByVeicolo(String veicolo, String rst, String carrozzeria, String fuel, String motorizzazione, String tipoCambio, boolean isProfessional, String classeCarrozzeria){
		CarConfiguration car = null;
		Cursor cCursor = null;
		SQLiteDatabase db = null;
		try{
			db = this.dbHelper.getWritableDatabase();
			StringBuffer clause = new StringBuffer();
			String [] columnsToReturn ={"IDVettura", "Carrozzeria", "Professional", "Motorizzazione", "Fuel", "Cambio","StopAndStart", "RST", "TipologiaCambio", "Veicolo"};
			ArrayList<String> args = new ArrayList<String>();

			clause.append("Veicolo LIKE ? ");
			args.add("%"+veicolo+"%");

			if(rst != null && rst.trim().equals("EVO")){
				clause.append("AND RST LIKE ? ");
				args.add("EVO%");
			}
			else if(rst != null && rst.trim().equals("FL")){
				clause.append("AND RST LIKE ? ");
				args.add("FL%");
			}
			else{
				clause.append("AND RST LIKE ? ");
				args.add("%-%");
			}

			if(carrozzeria!=null && !carrozzeria.trim().equals("")){
				clause.append("AND Carrozzeria LIKE ? ");
				args.add("%"+carrozzeria.substring(0, 1)+"%");
			}

			if(fuel!=null && !fuel.trim().equals("")){
				clause.append("AND Fuel LIKE ? ");
				args.add("%"+fuel+"%");
			}

			if(motorizzazione !=null && !motorizzazione.trim().equals("")){
				clause.append("AND Motorizzazione LIKE ? ");
				args.add("%"+motorizzazione+"%");
			}

			// The gearbox type is matched against TipologiaCambio, not Cambio.
			if(tipoCambio !=null && !tipoCambio.trim().equals("")){
				clause.append("AND TipologiaCambio LIKE ? ");
				args.add("%"+tipoCambio+"%");
			}

			if(isProfessional){
				clause.append("AND Professional LIKE ? ");
				args.add("%VERO%");
			}
			else{
				clause.append("AND Professional LIKE ? ");
				args.add("%FALSO%");
			}

			if (classeCarrozzeria != null && !classeCarrozzeria.trim().equals("")){
				clause.append("AND Carrozzeria LIKE ? ");
				args.add("%"+classeCarrozzeria+"%");
			}

			Utils.shortLong("QUERY " + clause.toString());

			cCursor = db.query("car_configuration", columnsToReturn, clause.toString(), args.toArray(new String[]{}), null, null, null);

			// Only the first row is mapped. Because no ORDER BY is given, which row comes first
			// among several matches is left to SQLite.
			if(cCursor != null && cCursor.getCount() > 0){
				cCursor.moveToFirst();
				car = carConfigurationByCursor(cCursor);
			}
		}
		finally {
			if(db != null){
				db.close();
			}
			if(cCursor != null){
				cCursor.close();
			}
		}
		return car;
	}

	/**
	 * List lookup where the engine filter is a list of alternatives. The list must not be null,
	 * since size() is called on it. An empty list adds no engine condition.
	 */
	public ArrayList<CarConfiguration> getCarsByVeicolo(String veicolo, String rst, String carrozzeria, String fuel, ArrayList<String> motorizzazione, boolean isProfessional, String classeCarrozzeria){
		ArrayList<CarConfiguration> cars = null;
		Cursor cCursor = null;
		SQLiteDatabase db = null;
		try{
			db = this.dbHelper.getWritableDatabase();
			StringBuffer clause = new StringBuffer();
			String [] columnsToReturn ={"IDVettura", "Carrozzeria", "Professional", "Motorizzazione", "Fuel", "Cambio","StopAndStart", "RST", "TipologiaCambio", "Veicolo"};
			ArrayList<String> args = new ArrayList<String>();

			clause.append("Veicolo LIKE ? ");
			args.add("%"+veicolo+"%");

			if(rst != null && rst.trim().equals("EVO")){
				clause.append("AND RST LIKE ? ");
				args.add("EVO%");
			}
			else if(rst != null && rst.trim().equals("FL")){
				clause.append("AND RST LIKE ? ");
				args.add("FL%");
			}
			else{
				clause.append("AND RST LIKE ? ");
				args.add("%-%");
			}

			if(carrozzeria!=null && !carrozzeria.trim().equals("")){
				clause.append("AND Carrozzeria LIKE ? ");
				args.add("%"+carrozzeria.substring(0, 1)+"%");
			}

			if(fuel!=null && !fuel.trim().equals("")){
				clause.append("AND Fuel LIKE ? ");
				args.add("%"+fuel+"%");
			}

			// Two or more engines become one parenthesised OR group. For ["A", "B"] it appends AND
			// (Motorizzazione LIKE ? OR Motorizzazione LIKE ?) with arguments %A% and %B%. The
			// loop variable is unused; values are read by the index i, which tracks the same
			// position.
			if(motorizzazione.size()>1){
				clause.append("AND (");
				int i = 0;
				for (String carr : motorizzazione) {
					if (i == motorizzazione.size()-1){
						clause.append("Motorizzazione LIKE ?) ");
						args.add("%"+motorizzazione.get(i)+"%");
					}else{
						clause.append("Motorizzazione LIKE ? OR ");
						args.add("%"+motorizzazione.get(i)+"%");
					}

					i++;
				}

			} else if (motorizzazione.size() == 1) {
				clause.append("AND Motorizzazione LIKE ? ");
				args.add("%"+motorizzazione.get(0)+"%");
			}

			if(isProfessional){
				clause.append("AND Professional LIKE ? ");
				args.add("%VERO%");
			}
			else{
				clause.append("AND Professional LIKE ? ");
				args.add("%FALSO%");
			}

			if (classeCarrozzeria != null){
				String [] carrozzerie = classeCarrozzeria.split(",");

				if (carrozzerie.length == 1){
					clause.append("AND Carrozzeria LIKE ? ");
					args.add("%"+classeCarrozzeria+"%");
				}else{
					clause.append("AND (");
					int i = 0;
					for (String carr : carrozzerie) {
						if (i == carrozzerie.length-1){
							clause.append(" Carrozzeria LIKE ?");
							args.add("%"+carr.trim()+"%");
						}else{
							clause.append(" Carrozzeria LIKE ? OR ");
							args.add("%"+carr.trim()+"%");
						}
						i++;
					}
					clause.append(")");
				}
			}

			Utils.shortLong("QUERY " + clause.toString());

			cCursor = db.query("car_configuration", columnsToReturn, clause.toString(), args.toArray(new String[]{}), null, null, null);

			if(cCursor != null && cCursor.getCount() > 0){
				cars = new ArrayList<CarConfiguration>(cCursor.getCount());
				cCursor.moveToFirst();
				while(!cCursor.isAfterLast()) {
					cars.add(carConfigurationByCursor(cCursor));
					cCursor.moveToNext();
				}
			}
		}
		finally {
			if(db != null){
				db.close();
			}
			if(cCursor != null){
				cCursor.close();
			}
		}
		return cars;
	}

	/**
	 * Single-result counterpart of the engine-list lookup that also filters by gearbox type. It
	 * returns the first matching row or null, and needs a non-null engine list.
	 */
	public CarConfiguration getCarsByVeicolo(String veicolo, String rst, String carrozzeria, String fuel, ArrayList<String> motorizzazione, String tipoCambio, boolean isProfessional,
			String classeCarrozzeria){
		CarConfiguration car = null;
		Cursor cCursor = null;
		SQLiteDatabase db = null;
		try{
			db = this.dbHelper.getWritableDatabase();
			StringBuffer clause = new StringBuffer();
			String [] columnsToReturn ={"IDVettura", "Carrozzeria", "Professional", "Motorizzazione", "Fuel", "Cambio","StopAndStart", "RST", "TipologiaCambio", "Veicolo"};
			ArrayList<String> args = new ArrayList<String>();

			clause.append("Veicolo LIKE ? ");
			args.add("%"+veicolo+"%");

			if(rst != null && rst.trim().equals("EVO")){
				clause.append("AND RST LIKE ? ");
				args.add("EVO%");
			}
			else if(rst != null && rst.trim().equals("FL")){
				clause.append("AND RST LIKE ? ");
				args.add("FL%");
			}
			else{
				clause.append("AND RST LIKE ? ");
				args.add("%-%");
			}

			if(carrozzeria!=null && !carrozzeria.trim().equals("")){
				clause.append("AND Carrozzeria LIKE ? ");
				args.add("%"+carrozzeria.substring(0, 1)+"%");
			}

			if(fuel!=null && !fuel.trim().equals("")){
				clause.append("AND Fuel LIKE ? ");
				args.add("%"+fuel+"%");
			}

			// Builds the same OR group as the list variant. For three engines it yields AND
			// (Motorizzazione LIKE ? OR Motorizzazione LIKE ? OR Motorizzazione LIKE ?) with the
			// closing parenthesis attached to the last term.
			if(motorizzazione.size()>1){
				clause.append("AND (");
				int i = 0;
				for (String carr : motorizzazione) {
					if (i == motorizzazione.size()-1){
						clause.append("Motorizzazione LIKE ?) ");
						args.add("%"+motorizzazione.get(i)+"%");
					}else{
						clause.append("Motorizzazione LIKE ? OR ");
						args.add("%"+motorizzazione.get(i)+"%");
					}

					i++;
				}

			} else if (motorizzazione.size() == 1) {
				clause.append("AND Motorizzazione LIKE ? ");
				args.add("%"+motorizzazione.get(0)+"%");
			}

			if(tipoCambio !=null && !tipoCambio.trim().equals("")){
				clause.append("AND TipologiaCambio LIKE ? ");
				args.add("%"+tipoCambio+"%");
			}

			if(isProfessional){
				clause.append("AND Professional LIKE ? ");
				args.add("%VERO%");
			}
			else{
				clause.append("AND Professional LIKE ? ");
				args.add("%FALSO%");
			}

			if (classeCarrozzeria != null){
				String [] carrozzerie = classeCarrozzeria.split(",");

				if (carrozzerie.length == 1){
					clause.append("AND Carrozzeria LIKE ? ");
					args.add("%"+classeCarrozzeria+"%");
				}else{
					clause.append("AND (");
					int i = 0;
					for (String carr : carrozzerie) {
						if (i == carrozzerie.length-1){
							clause.append(" Carrozzeria LIKE ?");
							args.add("%"+carr.trim()+"%");
						}else{
							clause.append(" Carrozzeria LIKE ? OR ");
							args.add("%"+carr.trim()+"%");
						}
						i++;
					}
					clause.append(")");
				}
			}

			Utils.shortLong("QUERY " + clause.toString());

			cCursor = db.query("car_configuration", columnsToReturn, clause.toString(), args.toArray(new String[]{}), null, null, null);

			// Only the first matching row is mapped; no ORDER BY is given.
			if(cCursor != null && cCursor.getCount() > 0){
				cCursor.moveToFirst();
				car = carConfigurationByCursor(cCursor);
			}
		}
		finally {
			if(db != null){
				db.close();
			}
			if(cCursor != null){
				cCursor.close();
			}
		}
		return car;
	}

	/**
	 * Returns true when any row with the given numeric id, optionally narrowed by the vehicle's
	 * search name and RST, has Professional exactly equal to VERO. It returns false without
	 * touching the database when the id is not one to five digits or the vehicle is null.
	 */
	public boolean isProfessional(String veichleSpecId, Car vehicle){
		Cursor cCursor = null;
		SQLiteDatabase db = null;
		boolean professional = false;

		// The regex accepts only 1 to 5 ASCII digits, so the integer parse below cannot overflow
		// and values such as -1 or 123456 return false.
		if(veichleSpecId != null && veichleSpecId.matches("^[0-9]{1,5}$")){
			if(vehicle != null){
				try{
					db = this.dbHelper.getReadableDatabase();

					StringBuffer clause = new StringBuffer();
					ArrayList<String> args = new ArrayList<String>();

					clause.append("IDVettura= ?");
					// Parsing and re-stringifying strips leading zeros, for example "00042"
					// becomes "42", so the bound id matches the stored integer.
					args.add(String.valueOf(new Integer(veichleSpecId).intValue()));

					if(vehicle.getNameSearch()!=null && !vehicle.getNameSearch().equals("")){
						clause.append(" AND Veicolo LIKE ?");
						args.add("%"+vehicle.getNameSearch()+"%");
					}

					// A non-empty evo value is matched as a suffix of RST (pattern %value). An
					// empty evo falls through to the literal hyphen pattern.
					if(!vehicle.getEvo().equals("")){
						clause.append(" AND RST LIKE ?");
						args.add("%"+vehicle.getEvo());
					} else if(vehicle.getEvo()!=null && vehicle.getEvo().trim().equals("FL")){
						clause.append("AND RST LIKE 'FL%' ");
					} else{
						clause.append("AND RST LIKE '%-%' ");
					}

					Utils.shortLong("PROFESSIONAL " + clause.toString());

					cCursor = db.query("car_configuration", new String[]{"Professional"}, clause.toString(), args.toArray(new String[] {}), null, null, null);

					if(cCursor != null && cCursor.getCount() > 0){
						cCursor.moveToFirst();
						while(!cCursor.isAfterLast()) {
							// An exact equals is used here, unlike the substring LIKE %VERO% in
							// the lookups. One VERO row among several is enough to return true.
							if(cCursor.getString(cCursor.getColumnIndex("Professional")).equals("VERO")){
								professional = true;
							}
							cCursor.moveToNext();
						}
					}
				}
				finally {
					if(db != null){
						db.close();
					}
					if(cCursor != null){
						cCursor.close();
					}
				}
			}
		}
		return professional;
	}

	/**
	 * Builds a partial CarConfiguration from one parsed CSV row with at least nine fields, indexes
	 * 0 to 8, each trimmed. A shorter array throws ArrayIndexOutOfBoundsException and a
	 * non-integer id throws NumberFormatException. Field 5 fills TipologiaCambio; Cambio and every
	 * physical attribute are left unset.
	 */
	public CarConfiguration item(String[] csvLine){
		CarConfiguration item = new CarConfiguration();

		// Commas are replaced with dots before Integer.parseInt, so only a plain integer id
		// parses. A value such as "12" gives 12, while anything containing a decimal separator
		// still throws.
		int id = Integer.parseInt(csvLine[0].trim().replace(",","."));
		item.setIdVettura(id);
		item.setVeicolo(csvLine[1].trim());
		item.setCarrozzeria(csvLine[2].trim());
		item.setRST(csvLine[3].trim());
		item.setMotorizzazione(csvLine[4].trim());
		item.setTipologiaCambio(csvLine[5].trim());
		item.setStopAndStart(csvLine[6].trim());
		item.setFuel(csvLine[7].trim());
		item.setProfessional(csvLine[8].trim());
		return item;
	}

	/**
	 * Fetches all rows whose IDVettura equals any id in the list. An empty list returns null
	 * without opening the database, a null list or a null element throws, and ids with no row are
	 * silently absent from the result.
	 */
	public ArrayList<CarConfiguration> searchCarsByEcoIndexSpecId(ArrayList<Integer> vehicleIds){
		ArrayList<CarConfiguration> carsList = null;
		SQLiteDatabase db = null;
		Cursor cCursor = null;
		try{
			if(vehicleIds.size()>0){
				db = this.dbHelper.getWritableDatabase();
				StringBuffer clause = new StringBuffer();
				String [] columnsToReturn ={"IDVettura", "Carrozzeria", "Professional", "Motorizzazione", "Fuel", "Cambio","StopAndStart", "RST", "TipologiaCambio", "Veicolo"};
				ArrayList<String> args = new ArrayList<String>();

				// Each id adds one bound parameter joined by OR. For [3, 7] the clause is
				// IDVettura= ? OR IDVettura= ? with arguments 3 and 7; the last id omits the
				// trailing OR.
				for (int i = 0; i < vehicleIds.size(); i++) {
					if(i==vehicleIds.size()-1){
						clause.append("IDVettura= ? ");
						args.add(String.valueOf(vehicleIds.get(i).intValue()));
					} else{
						clause.append("IDVettura= ? OR ");
						args.add(String.valueOf(vehicleIds.get(i).intValue()));
					}
				}

				Utils.shortLong("INDEX QUERY " + clause.toString());

				cCursor = db.query("car_configuration", columnsToReturn, clause.toString(), args.toArray(new String[] {}), null, null, null);

				// Rows come back in SQLite's order, not the order of the input ids, and duplicate
				// ids in the input do not duplicate rows.
				if(cCursor != null && cCursor.getCount() > 0){
					carsList = new ArrayList<CarConfiguration>(cCursor.getCount());
					cCursor.moveToFirst();
					while(!cCursor.isAfterLast()) {
						carsList.add(carConfigurationByCursor(cCursor));
						cCursor.moveToNext();
					}
				}
			}
		}finally{
			if(db != null){
				db.close();
			}
			if(cCursor != null){
				cCursor.close();
			}
		}
		return carsList;
	}

	/**
	 * Looks up by primitive id. Any negative id returns null without a query. If several rows
	 * share the id, the loop keeps overwriting and returns the last one.
	 */
	public CarConfiguration searchCarsByEcoIndexSpecId(int vehicleId){
		CarConfiguration car = null;
		SQLiteDatabase db = null;
		Cursor cCursor = null;
		try{
			if(vehicleId>-1){
				db = this.dbHelper.getWritableDatabase();
				StringBuffer clause = new StringBuffer();
				String [] columnsToReturn ={"IDVettura", "Carrozzeria", "Professional", "Motorizzazione", "Fuel", "Cambio","StopAndStart", "RST", "TipologiaCambio", "Veicolo"};
				ArrayList<String> args = new ArrayList<String>();

				clause.append("IDVettura= ?");
				args.add(String.valueOf(vehicleId));

				cCursor = db.query("car_configuration", columnsToReturn, clause.toString(), args.toArray(new String[]{}), null, null, null);

				if(cCursor != null && cCursor.getCount() > 0){
					cCursor.moveToFirst();
					while(!cCursor.isAfterLast()) {
						car = carConfigurationByCursor(cCursor);
						cCursor.moveToNext();
					}
				}
			}
		}finally{
			if(db != null){
				db.close();
			}
			if(cCursor != null){
				cCursor.close();
			}
		}
		return car;
	}

	/**
	 * Boxed-id overload with the same behaviour as the int version. The comparison with -1 unboxes
	 * vehicleId, so a null argument throws NullPointerException before any database work.
	 */
	public CarConfiguration searchCarsByEcoIndexSpecId(Integer vehicleId){
		CarConfiguration car = null;
		SQLiteDatabase db = null;
		Cursor cCursor = null;
		try{
			if(vehicleId>-1){
				db = this.dbHelper.getWritableDatabase();

				String [] columnsToReturn ={"IDVettura","Carrozzeria", "Professional", "Motorizzazione", "Fuel", "Cambio","StopAndStart", "RST", "TipologiaCambio", "Veicolo"};
				String where = "IDVettura = ?";
				String [] whereArgs = {String.valueOf(vehicleId.intValue())};

				cCursor = db.query("car_configuration", columnsToReturn, where, whereArgs, null, null, null);

				// As in the int overload, walking every row leaves the last matching row in car.
				if(cCursor != null && cCursor.getCount() > 0){
					cCursor.moveToFirst();
					while(!cCursor.isAfterLast()) {
						car = carConfigurationByCursor(cCursor);
						cCursor.moveToNext();
					}
				}
			}
		}finally{
			if(db != null){
				db.close();
			}
			if(cCursor != null){
				cCursor.close();
			}
		}
		return car;
	}

}
