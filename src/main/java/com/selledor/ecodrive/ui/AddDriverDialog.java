/*
 * Alert dialog tied to a vehicle whose message is the ecodrive_add_car_from_nip string with %V
 * replaced by a name through setVehicleName.
 */
package com.selledor.ecodrive.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.model.Vehicle;

public class AddDriverDialog extends AlertDialog {

	private Vehicle vehicle;
	private String vehicleName;
	private String addCarString;
	
	
	public AddDriverDialog(Context context, Vehicle vh, String vhName) {
		super(context);
		
		vehicle = vh;
		vehicleName = vhName;
		addCarString = context.getString(R.string.ecodrive_add_car_from_nip);
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}
	
	public void setVehicleName(String name) {
		// The stored text itself is overwritten, so only the first call finds %V; later calls show
		// the name from that first call.
		addCarString = addCarString.replace("%V", name);
		setMessage(addCarString);
	}

}
