/*
 * Subscribes to a fixed set of vehicle CAN signals on a DraleLixControl device, keeps the latest
 * value of each, and publishes them to local storage, back to the device and to one optional
 * SignalListener. attach registers the handler and subscribes, after which the device calls
 * onSignalValue. Each report is queued on one background thread, which tracks the key status,
 * counts fuel and tyre samples and stores the value. Stored values are published only when a
 * KeySts report at or above the key threshold arrives, which runs notifySignals over everything
 * stored so far. A KeySts report below the threshold ends the key cycle and clears stored values,
 * counters and the tyre buffer; detach does the same reset.
 */
package com.torlelor.uconnectmobile.dquiddevice.listeners;

import android.support.v4.util.CircularArray;

import dralelix.sdk.core.events.DquidCallbackResult;
import dralelix.sdk.core.events.PlaybackEventListener;

import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;
import com.torlelor.uconnectmobile.toolbox.StorageProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles CAN Signals from the Dralelix.
 */

public class CanSignalHandler implements SignalListener {


    /**
     * Signals subscribed in attach and returned by getSignalIds; onSignalValue does not filter by
     * this list and handles any id it receives.
     */
    private static final List<Integer> signalIds = Arrays.asList(
            Constants.CANSignal.ExternalTemperature,
            Constants.CANSignal.ExternalTemperatureFailSts,
            Constants.CANSignal.KeySts,
            Constants.CANSignal.BatteryChargeSts,
            Constants.CANSignal.FuelLevel,
            Constants.CANSignal.FuelLevelFailSts,
            Constants.CANSignal.LowFuelWarningSts,
            Constants.CANSignal.TyreInflationState,
            Constants.CANSignal.TyrePressureSystemFailSts,
            Constants.CANSignal.DistanceUnit,
            Constants.CANSignal.TemperatureUnit,
            Constants.CANSignal.TotalDistance,
            Constants.CANSignal.AutonomyDistance,
            Constants.CANSignal.DaysToService,
            Constants.CANSignal.DistanceToService,
            Constants.CANSignal.VehicleSpeed
            );


    private DraleLixControl device;
    private SignalListener listener;

    /**
     * False only between a KeySts report at or above the threshold and the next one below it; fuel
     * and tyre samples are counted only while it is false. attach and detach set it back to true.
     */
    public boolean outsideKey;
    public boolean keyCycleActive;
    public boolean keyCycleDone;
    public boolean cameraDialogShowing;
    /**
     * Fuel samples counted in the current key cycle; the fuel level is published only once this
     * exceeds 2, so the first two samples of a cycle are held back.
     */
    private int fuelSampleCount;
    /**
     * Counted inside the key cycle and reset with it; whether tyre values are published depends on
     * the buffer size instead.
     */
    private int tyreSampleCount;

    /**
     * Holds the latest-received data for the signals.
     */
    private HashMap<Integer, Float> latestValues = new HashMap<>();

    /**
     * Runs the handling of incoming values one at a time on a single background thread.
     */
    private final ExecutorService execService = Executors.newSingleThreadExecutor();

    public boolean paused = false;
    /**
     * Tyre values with the newest first, trimmed to the 8 newest in storeValue, and replaced by a
     * fresh buffer on every reset.
     */
    private CircularArray<Float> tyrePressures = new CircularArray<>(8);
    /**
     * -1 means no pressure-warning value has been seen since the last reset; while it is -1,
     * incoming tyre values are dropped instead of buffered.
     */
    private float lastPressureWarning = -1f;


    /**
     * Detaches from the Dralelix.
     */
    public void detach(DraleLixControl device) {
        // The given device can differ from the attached one; a null device skips removal but the
        // state is still reset.
        if (device != null) {
            device.removeListener(this);
        }

        // Resets the key-cycle state so that a later attach starts outside a key cycle with empty
        // counters, an empty buffer and no pressure warning.
        this.device = null;
        outsideKey = true;
        keyCycleActive = false;
        keyCycleDone = false;
        lastPressureWarning = -1f;
        tyrePressures = new CircularArray<>(8);
        fuelSampleCount = 0;
        tyreSampleCount = 0;
    }

    private void notifySignals() {
        // Snapshot of the keys so the loop works over a fixed set.
        Object[] keys = latestValues.keySet().toArray();
        for (Object key : keys) {
            float val = latestValues.get(key);

            Boolean isOkToNotify = true;

            // Fuel level is published only from the third counted sample of a key cycle: counts 1
            // and 2 are skipped, count 3 and up pass. A skipped sample is also withheld from the
            // listener.
            if ((Integer) key == Constants.CANSignal.FuelLevel) {        /* Fuel Sensor */
                if (fuelSampleCount > 2) {
                    dispatchValue((int) key, val);
                } else {
                    isOkToNotify = false;
                    AppLogger.logDebug("CAN_SIGNALS", "Fuel level ignoring sample "
                            + fuelSampleCount + " of 2");
                }
            } else if ((Integer) key == Constants.CANSignal.TyreInflationState) {         /* Tyre Sensor */
                // The tyre value is recomputed from the buffer instead of taken from the map, and
                // is published to storage only with 4 or more buffered samples; the listener still
                // receives it with fewer.
                val = computeTyrePressure();
                if (tyrePressures.size() >= 4) {
                    dispatchValue((int) key, val);
                }
            } else {
                dispatchValue((int) key, val);
            }

            // The listener gets only the signals it lists in getSignalIds, with the same value
            // that was passed to dispatchValue.
            if (listener != null && isOkToNotify && listener.getSignalIds().contains((Integer)key)) {
                listener.onSignalValue((Integer) key, val);
            }
        }
    }


    /**
     * Attaches to the draleLix.
     */
    public void attach(final DraleLixControl device) {
        this.device = device;
        // Starts outside the key cycle until a KeySts report at or above the threshold arrives.
        // Counters and the tyre buffer are not reset here, only by detach or by leaving a key
        // cycle.
        this.outsideKey = true;

        if (device != null) {
            // Drops values kept from any earlier attach, so the next key cycle publishes only new
            // reports.
            latestValues.clear();
            device.addListener(this);


            int freq;
            for (Integer signal : signalIds) {
                /* Set appropriate signal frequencies that we want to subscribe to*/
                freq = 10000;
                // VehicleSpeed and KeySts are subscribed with 5000, both tyre signals with 4250
                // and every other signal with 10000, as the second argument of
                // subscribeCanSignals.
                if (signal == Constants.CANSignal.VehicleSpeed || signal == Constants.CANSignal.KeySts) {
                    freq = 5000;
                } else if (signal == Constants.CANSignal.TyreInflationState || signal == Constants.CANSignal.TyrePressureSystemFailSts) {
                    freq = 4250;
                }

                // Subscription results are ignored, so a failed subscription is neither logged nor
                // retried.
                device.subscribeCanSignals(signal, freq, new PlaybackEventListener() {
                    @Override
                    public void onSuccess(DquidCallbackResult dralelixCallbackResult) {
                        /* Not important. Ignore */
                    }

                    @Override
                    public void onFailure(DquidCallbackResult dralelixCallbackResult) {
                        /* Not important. Ignore */
                    }
                });
            }
        }
    }

    /**
     * Stores the latest value of a signal. Tyre values are buffered only after a
     * pressure warning value has been received.
     */
    private void storeValue(int signal, float value) {
        // Any warning value other than -1 moves lastPressureWarning off -1 and so enables
        // buffering of later tyre values.
        if (signal == Constants.CANSignal.TyrePressureSystemFailSts) {
            lastPressureWarning = value;
            latestValues.put(signal, lastPressureWarning);
        } else if (signal == Constants.CANSignal.TyreInflationState) {
            if (lastPressureWarning != -1f) {
                tyrePressures.addFirst(value);
                // CircularArray grows past its initial capacity, so the oldest entry at the end is
                // removed by hand; after a ninth value the 8 newest remain.
                if (tyrePressures.size() > 8) {
                    tyrePressures.removeFromEnd(1);
                }
                // The map holds the largest valid buffered value, not the raw report; a tyre value
                // that arrives before any warning leaves the map unchanged.
                float tyreAvg = computeTyrePressure();
                latestValues.put(signal, tyreAvg);
            }
        } else {
            latestValues.put(signal, value);
        }
    }


    @Override
    public List<Integer> getSignalIds() {
        return signalIds;
    }


    /**
     * Called when the draleLix returns values for signals.
     */
    @Override
    public void onSignalValue(final int signal, final float value) {
    /* Handle the reported value on a background thread, then store it in the hashmap. Notifications
    * use whatever is in the hashmap currently */
        // Each value runs as a task on the shared single-thread executor, so tasks from different
        // calls run one at a time in arrival order.
        execService.submit(new Runnable() {
            @Override
            public void run() {
                /* Count the fuel and tyre samples received inside the key cycle */
                if (signal == Constants.CANSignal.FuelLevel && !outsideKey) {
                    fuelSampleCount++;
                }
                if (signal == Constants.CANSignal.TyreInflationState && !outsideKey) {
                    tyreSampleCount++;
                }
                if (signal == Constants.CANSignal.KeySts) {
                    // Values below Constants.LevelNotificationsThreshold.keyStatusValid count as
                    // outside the key cycle, values at or above it as inside.
                    outsideKey = (value < Constants.LevelNotificationsThreshold.keyStatusValid) ;
                    if (outsideKey) {
                        AppLogger.logDebug("CAN_SIGNALS", "Outside Key cycle");
                        keyCycleActive = false;
                        keyCycleDone = false;
                        fuelSampleCount = 0;
                        tyreSampleCount = 0;
                        lastPressureWarning = -1f;
                        tyrePressures = new CircularArray<>(8);

                        //Clear stored values when leaving the key cycle
                        latestValues.clear();
                        // notifySignals is not run here, so this KeySts value is the only one
                        // forwarded to the listener when the cycle ends.
                        if(listener != null && listener.getSignalIds().contains(signal))
                            listener.onSignalValue(signal, value);
                    } else {
                        AppLogger.logDebug("CAN_SIGNALS", "Inside Key cycle");
                        // Every in-cycle KeySts report republishes all stored values, so storage
                        // and the listener are refreshed at the key status rate, not per incoming
                        // signal.
                        notifySignals();
                    }
                }

                // Runs for every signal, KeySts included, and after the key handling: the KeySts
                // value is put back right after a clear, and a notification pass sees only values
                // stored before this report.
                storeValue(signal, value);
            }
        });
    }

    /**
     * Loads a string by its resource identifier.
     */
    private String loadString(int id) {
        return UConnectApp.getAppContext().getString(id);
    }


    /**
     * Decodes a CAN signal into a float value.
     */
    public static float decodeValue(int signal, byte[] data) {
        // Single bytes are masked with 0xFF, so they read as 0 to 255, never negative. Any signal
        // not listed decodes to 0.
        switch (signal) {
            case Constants.CANSignal.ExternalTemperature:
                // Example: a byte of 0x82 (130) gives 130 / 2 - 40 = 25; the full range is -40 to
                // 87.5.
                return ((float) (data[0] & 0xFF)) / 2f - 40f;

            case Constants.CANSignal.BatteryChargeSts:
            case Constants.CANSignal.ExternalTemperatureFailSts:
            case Constants.CANSignal.KeySts:
            case Constants.CANSignal.FuelLevel:
            case Constants.CANSignal.FuelLevelFailSts:
            case Constants.CANSignal.TemperatureUnit:
            case Constants.CANSignal.LowFuelWarningSts:
            case Constants.CANSignal.DistanceUnit:
            case Constants.CANSignal.TyrePressureSystemFailSts:
            case Constants.CANSignal.TyreInflationState:
                return data[0] & 0xFF;

            case Constants.CANSignal.TotalDistance:
                return ByteUtils.fourBytesArrayToInt(data);
            case Constants.CANSignal.DistanceToService:
                return ByteUtils.fourBytesArrayToInt(data);

            case Constants.CANSignal.VehicleSpeed:      // vehicle speed
                // The shift drops the low 4 bits of the two-byte value: 1600 gives 100, and 1615
                // also gives 100.
                return (float) (ByteUtils.twoByteArrToInt(data) >> 4);

            case Constants.CANSignal.AutonomyDistance:
            case Constants.CANSignal.DaysToService:
                return ByteUtils.twoByteArrToInt(data);
        }
        return 0;
    }

    /**
     * Gets a tyre pressure estimate: the largest buffered tyre value between 0 and 3.
     */
    private float computeTyrePressure() {
        String outString = "";

        float largestVal = 0f;
        // Values outside 0 to 3 are skipped, and the result is 0 when the buffer is empty or holds
        // nothing in range: a buffer of 5, 2, 1 gives 2.
        for (int i = 0; i < tyrePressures.size(); ++i) {
            float val = tyrePressures.get(i);
            outString += val + ", ";
            if (val < 0f || val > 3f) {
                continue;
            }
            if (val > largestVal) {
                largestVal = val;
            }
        }
        AppLogger.logDebug("TYRE_BUFFER", "TyreBuffer: " + outString);

        return largestVal;
    }


    /**
     * Dispatches the received value for the signal into the app state.
     */
    private void dispatchValue(int signal, float value) {
        // Status and warning values go to the levels storage; distance, unit and service values go
        // to the car info storage.
        LocalStorage storage = StorageProvider.carLevelsStorage();
        LocalStorage storageCarInfo = StorageProvider.carInfoStorage();

        switch (signal) {
            // fuel low warning
            case Constants.CANSignal.LowFuelWarningSts: {
                String warning = null;

                if (isFlagSet(value)) {
                    warning = loadString(R.string.message_fuel_low);
                }

                // A null is stored when the flag is not set, which clears any earlier message.
                // LowFuelWarningSts and FuelLevelFailSts write the same key, so within one pass
                // the later of the two in map order wins.
                storage.setString("KEY_FUEL_WARNING", warning);
            }
            break;

            // fuel sensor
            case Constants.CANSignal.FuelLevel:
                storage.setFloat("KEY_FUEL_VALUE", value);
                // Stores the raw value and a rounded level: 100 gives 5, and 30 gives round(1.5) =
                // 2.
                storage.setInt("KEY_FUEL_LEVEL", Math.round(value / 20));
                break;
            case Constants.CANSignal.FuelLevelFailSts: {
                // fuel sensor warning
                String warning = null;

                if (isFlagSet(value)) {
                    warning = loadString(R.string.message_fuel_fail);
                }

                storage.setString("KEY_FUEL_WARNING", warning);
            }
            break;

            // temperature unit
            case Constants.CANSignal.TemperatureUnit: {
                int temp = (int) value;

                storageCarInfo.setInt("KEY_TEMPERATURE_UNIT", temp);
                // The device is told the unit only while one is attached; storage is written
                // either way.
                if (this.device != null) {
                    device.onIntUpdate(temp);
                }
            }
            break;

            case Constants.CANSignal.DistanceToService:
                storageCarInfo.setInt("KEY_DISTANCE_TO_SERVICE", (int) value);
                break;

            // engine coolant temperature warning
            case Constants.CANSignal.ExternalTemperatureFailSts: {
                String warning = null;

                if (isFlagSet(value)) {
                    warning = loadString(R.string.message_temp_fail);
                }

                storage.setString("KEY_TEMP_WARNING", warning);
            }
            break;

            case Constants.CANSignal.ExternalTemperature: {
                // engine coolant temperature sensor (actual engine temperature)
                storage.setFloat("KEY_TEMP_LEVEL", value);
                if (this.device != null) {
                    device.onFloatUpdate(value);
                }
            }
            break;

            // battery level
            case Constants.CANSignal.BatteryChargeSts:
                // Example: 36 gives 36 / 18 * 100 / 20 = 10, and 40 gives round(11.11) = 11.
                storage.setInt("KEY_BATTERY_LEVEL",
                        Math.round(value / 18 * 100 / 20));
                // battery warning
                String warning = null;

               // Only a value of exactly 40 sets the battery warning; any other value stores null
               // and clears it.
               if (value == 40f) {
                    warning = loadString(R.string.message_battery_low);
                }

                storage.setString("KEY_BATTERY_WARNING", warning);

                break;

            // vehicle speed
            case Constants.CANSignal.VehicleSpeed: {
                AppLogger.logDebug("CAN_SIGNALS", "VehicleSpeed: " + value);
                // Speed is passed to the device truncated to an int and is not stored.
                if (device != null)
                    device.setVehicleSpeed((int) value);
            }
            break;

            case Constants.CANSignal.TotalDistance:
                storageCarInfo.setInt("KEY_TOTAL_DISTANCE", (int) value);
                break;

            case Constants.CANSignal.DistanceUnit:
                storageCarInfo.setInt("KEY_DISTANCE_UNIT_ONBOARD",
                        value == 0 ? 1 : 2);
                break;

            case Constants.CANSignal.DaysToService:
                storageCarInfo.setInt("KEY_DAYS_TO_SERVICE", (int) value);
                break;

            case Constants.CANSignal.AutonomyDistance:
                storageCarInfo.setInt("KEY_REMAINING_DISTANCE", (int) value);
                break;


            // tyre sensor
            case Constants.CANSignal.TyreInflationState:
                // Values outside 0 to 15 are stored as 0 and fractions are truncated, so a tyre
                // estimate of 2.5 is stored as 2.
                if (value > 15 || value < 0)
                    value = 0;
                storage.setInt("KEY_TIRE_PRESSURE_STATUS", (int) value);
                break;
            case Constants.CANSignal.TyrePressureSystemFailSts:
                // tyre pressure warning
                if (value > 15 || value < 0)
                    value = 0;
                storage.setInt("KEY_TIRE_PRESSURE_WARNING", (int) value);
                break;

        }
    }

    /**
     * Returns whether the indicated value is set. Some signals send a boolean value.
     */
    private boolean isFlagSet(float value) {
        // Only exactly 1 counts as set; 0, 2 or 0.5 do not.
        return value == 1;
    }

    /**
     * Only one listener is held: a new call replaces it and null removes it. It is called on the
     * handler's background thread.
     */
    public void setListener(SignalListener listener) {
        this.listener = listener;
    }



}
