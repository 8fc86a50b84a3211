/*
 * Holds one vehicle's VIN, trial and subscription flags, and brand and model details as public
 * fields that callers read and write directly. The integer flags keep the numbers from the server
 * reply unchanged, so callers compare them with 0 rather than treating them as booleans. The
 * nickname is not a constructor argument; it is set afterwards through setNickname, which logs the
 * whole object.
 */
package com.selledor.ecodrive.VINutils;

import com.selledor.ecodrive.utils.MessageUtility;

public class VINObject {
    public String vin;
    /**
     * Starts false and can only be switched on in this class; nothing here clears it.
     */
    public boolean bluetoothDetected = false;
    public int hasActiveTrial;
    public int hasActiveSubsription;
    public int trialAvailable;
    public String brandCode;
    public String brandDescription;
    public int modelType;
    public String modelDescription;
    public int modelYear;
    public String nickName;

    /**
     * Used when only the VIN is known. The explicit zero and null values match Java field
     * defaults, and nickName stays null.
     */
    public VINObject(String vin) {
        this.vin = vin;
        this.hasActiveTrial = 0;
        this.hasActiveSubsription = 0;
        this.trialAvailable = 0;
        this.brandCode = null;
        this.brandDescription = null;
        this.modelType = 0;
        this.modelDescription = null;
        this.modelYear = 0;
    }

    public VINObject(String vin, int hasActiveTrial, int hasActiveSubsription,
                     int trialAvailable, String brandCode, String brandDescription, int modelType,
                     String modelDescription, int modelYear) {
        this.vin = vin;
        this.hasActiveTrial = hasActiveTrial;
        this.hasActiveSubsription = hasActiveSubsription;
        this.trialAvailable = trialAvailable;
        this.brandCode = brandCode;
        this.brandDescription = brandDescription;
        this.modelType = modelType;
        this.modelDescription = modelDescription;
        this.modelYear = modelYear;

    }

    /**
     * Writes every field, including nickName, to the VIN_ASSOCIATION debug channel, so it can be
     * called before or after a nickname is set.
     */
    public void printVINdetails() {
        MessageUtility.inlineDebug("VIN_ASSOCIATION", "#### VINOBJECT DETAILS: " + this.vin);
        MessageUtility.inlineDebug("VIN_ASSOCIATION", "hasActiveTrial " + this.hasActiveTrial);
        MessageUtility.inlineDebug("VIN_ASSOCIATION", "hasActiveSubscription " + this.hasActiveSubsription);
        MessageUtility.inlineDebug("VIN_ASSOCIATION", "trialAvailable " + this.trialAvailable);
        MessageUtility.inlineDebug("VIN_ASSOCIATION", "brandCode " + this.brandCode);
        MessageUtility.inlineDebug("VIN_ASSOCIATION", "brandDescription " + this.brandDescription);
        MessageUtility.inlineDebug("VIN_ASSOCIATION", "modelType " + this.modelType);
        MessageUtility.inlineDebug("VIN_ASSOCIATION", "modelDescription " + this.modelDescription);
        MessageUtility.inlineDebug("VIN_ASSOCIATION", "modelYear " + this.modelYear);
        MessageUtility.inlineDebug("VIN_ASSOCIATION", "nickName " + this.nickName);
    }

    /**
     * Returns the same object, so the call can be chained right after construction.
     */
    public VINObject setBluetoothDetected() {
        bluetoothDetected = true;
        return this;
    }

    /**
     * Logs the object again after storing the value, so each nickname change shows up in the debug
     * output.
     */
    public void setNickname(String nickname) {
        this.nickName = nickname;
        printVINdetails();
    }
}
