package com.selledor.ecodrive.ui.model.car;

/**
 * A car of the local catalogue: its picture (a raw resource) and the name and version that
 * identify it in the car configuration table.
 */
public class Car {

	private int imgResources;
	private String nameSearch;
	private String evo;

	public Car(int imgResources, String nameSearch, String evo) {
		this.imgResources = imgResources;
		this.nameSearch = nameSearch;
		this.evo = evo;
	}

	public int getImgResources() {
		return imgResources;
	}

	public String getNameSearch() {
		return nameSearch;
	}

	public String getEvo() {
		return evo;
	}
}
