/*
 * Orders Model objects by comparing their getOrd values; passing any other type throws
 * ClassCastException at the casts.
 */
package com.selledor.ecodrive.model.service.registry;

import com.selledor.ecodrive.model.registry.Model;

import java.util.Comparator;

public class ModelComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		Model brand1 = (Model) o1;
		Model brand2 = (Model) o2;
		return brand1.getOrd().compareTo(brand2.getOrd());
	}

}
