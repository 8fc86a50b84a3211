/*
 * Typed getters and setters for vehicle display settings, each reading or writing one key of the
 * storage taken from StorageProvider.settingsStorage when the object is built. Nothing is cached,
 * so every getter reads storage again. Flags kept as integers use 1 for on and 2 for off, and the
 * integer getters return a default for a key that was never written, for example 5 for the
 * distance value and 15 for the screen-saver time.
 */
package com.torlelor.uconnectmobile.toolbox;

public final class VehicleSettings {


    private LocalStorage prefs = StorageProvider.settingsStorage();


    public static VehicleSettings newInstance() {
        return new VehicleSettings();
    }

    /**
     * Nothing to reload: the values are read from storage on every call.
     */
    public void refresh() {
    }

    /**
     * The distance value and its unit are written together as one pair.
     */
    public void setDistance(int distance, int unit) {
        this.prefs.setInt("KEY_DISTANCE_VALUE", distance);
        this.prefs.setInt("KEY_DISTANCE_VALUE_UNIT", unit);
    }

    public void setMeasurementUnit(int value) {
        this.prefs.setInt("KEY_MEASUREMENT_UNIT", value);
    }

    public int getEnginePowerUnit() {
        return this.prefs.getInt("KEY_ENGINE_POWER_UNIT", 21);
    }

    public boolean isLevelsOn() {
        // Only 1 counts as on; with the default of 1, levels read as on until they are switched
        // off, which stores 2.
        return this.getLevelsStatus() == 1;
    }

    public int getLevelsStatus() {
        return this.prefs.getInt("KEY_LEVELS_STATUS", 1);
    }

    public int getMeasurementUnit() {
        return this.prefs.getInt("KEY_MEASUREMENT_UNIT", 1);
    }

    public int getScreenSaverTime() {
        return this.prefs.getInt("KEY_SCREEN_SAVER_TIME", 15);
    }

    public int getDistanceValue() {
        return this.prefs.getInt("KEY_DISTANCE_VALUE", 5);
    }

    public int getDistanceValueUnit() {
        return this.prefs.getInt("KEY_DISTANCE_VALUE_UNIT", 1);
    }

    public boolean isScreenSaverEnabled() {
        return this.prefs.getBoolean("KEY_SCREEN_SAVER_ENABLED");
    }

    public void setLevelsStatus(boolean status) {
        this.prefs.setInt("KEY_LEVELS_STATUS", status ? 1 : 2);
    }

    public void setScreenSaverEnabled(boolean status) {
        this.prefs.setBoolean("KEY_SCREEN_SAVER_ENABLED", Boolean.valueOf(status));
    }

    public void setEnginePowerUnit(int status) {
        this.prefs.setInt("KEY_ENGINE_POWER_UNIT", status);
    }

    public int getAlertKeyOff() {
        // The key ends with a space, and the setter uses the same string, so reads and writes
        // match; changing only one of them would lose the stored value.
        return this.prefs.getInt("KEY_ALERT_KEY_OFF ", 0);
    }

    public void setScreenSaverTime(int status) {
        this.prefs.setInt("KEY_SCREEN_SAVER_TIME", status);
    }

    public void setAlertKeyOff(boolean status) {
        this.prefs.setInt("KEY_ALERT_KEY_OFF ", status ? 1 : 2);
    }

    public boolean isAlertKeyOff() {
        // The default of 0 is neither on nor off, so an unset value reads as false.
        return getAlertKeyOff() == 1;
    }
}
