/*
 * Holds the registry's model list and sorts it into views by brand and by the professional flag.
 * Each filter walks the models array set by Jackson, looks up the model ID in
 * Constants.checkBrandCode, and compares the result as a string with JEEP or LANCIA. A model
 * tagged with neither brand falls into exactly one of the professional or retail lists, according
 * to getIsProfessional. Separate MergedVehicle lists for Jeep and Lancia live in public fields.
 */
package com.selledor.ecodrive.model.service.registry;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.adapter.MergedVehicle;
import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.model.registry.Model;
import com.selledor.ecodrive.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class GetAllModelsResponse implements Serializable {
	private static final long serialVersionUID = 375372236176687509L;
	private Model[] models;
	public ArrayList<MergedVehicle> jeepModelList;
	public ArrayList<MergedVehicle> lanciaModelList;

	/**
	 * Creates the Jeep list on first use and returns the same list each time, so callers share it.
	 */
	public ArrayList<MergedVehicle> addJeepModel(MergedVehicle vehicle) {
		if (jeepModelList == null)
			jeepModelList = new ArrayList<MergedVehicle>();
		jeepModelList.add(vehicle);
		return jeepModelList;
	}

	public ArrayList<Model> getAllJeepModels() {
		ArrayList<Model> all = new ArrayList<Model>();
		// models must have been set first, because iterating a null array throws
		// NullPointerException; the same holds for every filter method below.
		for (Model m : models) {
			Log.i("TAG","getAllJeepModels");
			Log.i("TAG","modelID: "+m.getId());
			Log.i("TAG","brand code: "+Constants.checkBrandCode.get(m.getId()));
			// String.valueOf turns a missing map entry into the text null, so a model without a
			// brand entry never matches.
			if (String.valueOf(Constants.checkBrandCode.get(m.getId())).equals("JEEP")) {

				all.add(m);
			}

		}
		return all;
	}

	public ArrayList<Model> getAllLanciaModels() {
		Log.i("TAG", "GetAllModelsResponse getAllLanciaModels");
		ArrayList<Model> all = new ArrayList<Model>();

		for (Model m : models) {

			if (String.valueOf(Constants.checkBrandCode.get(m.getId())).equals("LANCIA"))
				all.add(m);

		}

		return all;
	}

	public ArrayList<Model> getAllModels() {
		ArrayList<Model> all = new ArrayList<Model>();
		for (Model m : models) {
			all.add(m);

		}
		return all;
	}

	/**
	 * Returns null until addJeepModel has run or the field has been assigned directly.
	 */
	public ArrayList<MergedVehicle> getJeepModels() {
		return jeepModelList;
	}

	public ArrayList<MergedVehicle> getLanciaModels() {
		Log.i("TAG", "GetAllModelsResponse getLanciaModels");
		return lanciaModelList;
	}

	public Model[] getModels() {
		return this.models;
	}

	public ArrayList<Model> getProfessionalModels() {
		ArrayList<Model> professional = new ArrayList<Model>();
		for (Model m : models) {
			if (m.getIsProfessional() && !String.valueOf(Constants.checkBrandCode.get(m.getId())).equals("JEEP")
					&& !String.valueOf(Constants.checkBrandCode.get(m.getId())).equals("LANCIA")) {

				professional.add(m);
			}

		}
		return professional;
	}

	public ArrayList<Model> getRetailModels() {
		ArrayList<Model> retail = new ArrayList<Model>();
		for (Model m : models) {
			if (!m.getIsProfessional() && !String.valueOf(Constants.checkBrandCode.get(m.getId())).equals("JEEP")
					&& // Jeep and Lancia models are not added to professional and retail lists
					!String.valueOf(Constants.checkBrandCode.get(m.getId())).equals("LANCIA")) {
				retail.add(m);
			}

		}
		return retail;
	}

	public boolean isProfessional(String code) {
		for (Model m : models) {
			if (code.equals(m.getId()) && m.getIsProfessional()) {
				return true;
			}
		}
		return false;
	}

	@JsonProperty("GetAllModelsResult")
	public void setModels(Model[] modelArr) {
		this.models = modelArr;
	}
}
