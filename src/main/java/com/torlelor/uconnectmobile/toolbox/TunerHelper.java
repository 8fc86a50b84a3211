/*
 * Keeps one shared copy of the car radio state: audio source, frequency text, station name,
 * preset, preset set, mute flag and DAB service info. The state comes from device events that are
 * keyed by name. byteListener decodes each payload, updates the fields, writes changes to
 * LocalStorage, and then posts TunerDelegate callbacks to the main thread. connectionListener
 * creates or releases the ListHelper that loads the preset lists. updatePresets starts a search on
 * that helper, and onItemsLoaded caches the results and passes them to the delegates. refreshData
 * asks the device to resend the values, which come back through byteListener.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.os.Handler;
import android.os.Looper;

import com.torlelor.dquidmiddleware.DralelixDevice;
import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.list.ListHelper;
import com.torlelor.uconnectmobile.dquiddevice.list.ListItem;
import com.torlelor.uconnectmobile.dquiddevice.list.ListListener;
import com.torlelor.uconnectmobile.dquiddevice.messages.ServiceInfo;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.selledor.ecodrive.utils.MessageUtility;
import com.google.common.base.CharMatcher;

import dralelix.sdk.core.events.DquidPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.ConnectionStatus;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TunerHelper implements ListListener {
    // RDS payload that carries no station name
    private static final byte[] SIGNATURE = new byte[] {0, 68, 48, 0, -36, 3, 28, 0, -60, -50, -7, 0, -72, -50, -7};
    /**
     * Created on the first call to getInstance and kept for the rest of the process.
     */
    private static TunerHelper instance;

    /**
     * Shared by every call to isEncodable.
     */
    static CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();

    /**
     * Set only by setAudioSource, from AudioSource events. refreshData reads it to choose the DAB
     * path.
     */
    private int audioSource;
    private int frequency = 0;
    private int preset = 0;
    /**
     * setPresetSet turns any value above 2 into 0, so positive values stay in 0 to 2.
     */
    private int presetSet = 0;
    private String stationName = "";
    private String stationFrequency = "";
    private ServiceInfo stationInfo;
    /**
     * Set true by updatePresets when it starts a search, and cleared by onItemsLoaded.
     */
    private boolean presetsLoading = false;
    /**
     * Filled only by onItemsLoaded and cleared on disconnect. getPresets hands out copies.
     */
    private ArrayList<ListItem> presets = new ArrayList<ListItem>(6);
    /**
     * Assigned by getInstance after the constructor has returned. Listeners registered in the
     * constructor can fire before that, so the setters and getters check for null.
     */
    private LocalStorage storage;

    /**
     * Synchronized so that two threads calling this at the same time cannot build two instances
     * and register every listener twice.
     */
    public static synchronized TunerHelper getInstance(){
        if(instance == null){
            instance = new TunerHelper();
            instance.storage = new LocalStorage(UConnectApp.getAppContext(), "CURRENT_MEDIA_STORAGE");
        }
        return instance;
    }

    /**
     * Reads the state from the device rather than from the event. CONNECTED creates the list
     * helper only if none exists. DISCONNECTED releases it and empties the preset cache. Any other
     * state leaves everything as it is.
     */
    protected EventListener<ConnectionStatus> connectionListener = new EventListener<ConnectionStatus>() {
        @Override
        public void onEvent(Event<ConnectionStatus> _dataEvent) {
            DralelixDevice dralelixDevice = DraleLixControl.getInstance().getDralelixDevice();
            if (dralelixDevice.connectionStatus().getState() == ConnectionStatus.ConnectionState.CONNECTED) {
                // Connected
                if (presetListHelper == null) {
                    AppLogger.logDebug("TuneHelper", "presetListHelper is null. Init here.");
                    presetListHelper = new ListHelper("TunerHelper");
                    presetListHelper.addListener(TunerHelper.this);
                }
            } else if (dralelixDevice.connectionStatus().getState() == ConnectionStatus.ConnectionState.DISCONNECTED && presetListHelper != null) {
                AppLogger.logDebug("TunerHelper", "disconnected. Releasing Preset listHelper");
                presetListHelper.release();
                presetListHelper = null;
                presets.clear();
            }
        }
    };

    /**
     * Registered for the ListView events, and only logs the key of each one.
     */
    private EventListener<DquidPayload> listListener = new EventListener<DquidPayload>() {
        @Override
        public void onEvent(Event<DquidPayload> _dataEvent) {
            if (_dataEvent!=null) {
                AppLogger.logDebug("TunerHelper", "listHelper listListener key"+_dataEvent.getKey().toString());
            } else {
                AppLogger.logDebug("TunerHelper", "listHelper listListener null data");
            }
        }
    };

    /**
     * Handles every device key registered in the constructor. Each branch first updates state on
     * the calling thread, then posts the delegate calls to the main looper. The delegate loop
     * holds the delegates lock, so addDelegate and removeDelegate wait until it ends. An exception
     * from one delegate ends the loop for the ones after it.
     */
    private EventListener<DquidPayload> byteListener = new EventListener<DquidPayload>() {
        @Override
        public void onEvent(Event<DquidPayload> _dataEvent) {
            if (_dataEvent!=null) {
                AppLogger.logDebug("RADIO", "TuneHelper byteListener: "+_dataEvent.getKey());
                if (_dataEvent.getKey().equalsIgnoreCase("AudioSource")) {
                    // AudioSource, the preset keys and AudioMute are each read as a two-byte
                    // integer.
                    final int  value =  ByteUtils.twoByteArrToInt(_dataEvent.getPayload().getBytes());
                    DraleLixControl.getInstance().setCurrentAudioSource(value);
                    // The value is stored both in DraleLixControl and in this helper's field.
                    // refreshData reads the field for its DAB test and DraleLixControl for its AM
                    // test.
                    setAudioSource(value);

                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            synchronized (delegates){
                                try {
                                    Iterator<TunerDelegate> iterator = delegates.iterator();
                                    while (iterator.hasNext()){
                                        TunerDelegate delegate = iterator.next();
                                        delegate.onAudioSourceChanged(value);
                                    }
                                }
                                catch (Exception e){
                                    // we don't need to log anything
                                }
                            }
                        }
                    });


                    // Tuner data is requested again only when the new source is a tuner source.
                    if (AudioSourceTypes.isTuner(DraleLixControl.getInstance().getAudioSource())) {
                        refreshData("byteListener AudioSource");
                    }

                } else if (_dataEvent.getKey().equalsIgnoreCase("RadioPreset")
                        || _dataEvent.getKey().equalsIgnoreCase("DabPreset")) {
                    // Radio and DAB presets share the one preset field.
                    setPreset(ByteUtils.twoByteArrToInt(_dataEvent.getPayload().getBytes()));

                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // do UI stuff
                            synchronized (delegates){
                                try {
                                    Iterator<TunerDelegate> iterator = delegates.iterator();
                                    while (iterator.hasNext()){
                                        TunerDelegate delegate = iterator.next();
                                        // Reads the preset field when the runnable runs, not when
                                        // it was posted, so a later event may already have changed
                                        // it.
                                        delegate.onPresetChanged(preset);
                                    }
                                }
                                catch (Exception e){
                                    // we don't need to log anything
                                }
                            }
                        }
                    });
                } else if (_dataEvent.getKey().equalsIgnoreCase("RadioPresetSetAM")
                        || _dataEvent.getKey().equalsIgnoreCase("RadioPresetSetFM")
                        || _dataEvent.getKey().equalsIgnoreCase("DabPresetSet")) {
                    final int value = ByteUtils.twoByteArrToInt(_dataEvent.getPayload().getBytes());
                    AppLogger.logDebug("RADIO", "received presetset:"+value);
                    // A preset-set key is applied only if its band matches the current source or
                    // the stored last source. For example, RadioPresetSetAM with value 1 while FM
                    // is current and last is ignored. The presets are still searched again and the
                    // delegates still get the unchanged presetSet.
                    if (_dataEvent.getKey().equalsIgnoreCase("DabPresetSet")&&
                            (AudioSourceTypes.isDab(DraleLixControl.getInstance().getAudioSource())||
                             AudioSourceTypes.isDab(getLastAudioSource())
                             )) {
                        setPresetSet(value);
                    }
                    if (_dataEvent.getKey().equalsIgnoreCase("RadioPresetSetAM")&&
                            (AudioSourceTypes.isAm(DraleLixControl.getInstance().getAudioSource())||
                                    AudioSourceTypes.isAm(getLastAudioSource())
                            )) {
                        setPresetSet(value);
                    }
                    if (_dataEvent.getKey().equalsIgnoreCase("RadioPresetSetFM")&&
                            (AudioSourceTypes.isFm(DraleLixControl.getInstance().getAudioSource())||
                                    AudioSourceTypes.isFm(getLastAudioSource())
                            )) {
                        setPresetSet(value);
                    }
                    // presetListHelper exists only while the device is connected, and
                    // updatePresets calls search on it.
                    if (presetListHelper != null){
                        AppLogger.logDebug("TunerHelper", "cmd PresetSet - calling updatePresets");
                        updatePresets();
                    } else {
                        AppLogger.logDebug("TunerHelper", "cmd PresetSet - PresetListHelper null. cannot call updatePresets");
                    }
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (delegates){
                                try {
                                    Iterator<TunerDelegate> iterator = delegates.iterator();
                                    while (iterator.hasNext()){
                                        TunerDelegate delegate = iterator.next();
                                        delegate.onPresetSetChanged(presetSet);
                                    }
                                }
                                catch (Exception e){
                                    // we don't need to log anything
                                }
                            }
                        }
                    });



                } else if (_dataEvent.getKey().equalsIgnoreCase("DabStationInfo")) {
                    // The parsed info is kept for getStationInfo. The frequency text becomes "DAB"
                    // and the name becomes the component short name.
                    final ServiceInfo info = new ServiceInfo(_dataEvent.getPayload().getBytes());
                    stationInfo = info;
                    AppLogger.logDebug("RadioTunerFragment", "RadioStationLinkingStatus, value = " + info.signalInfo);
                    setFrequency("DAB");
                    setStationName(info.componentShortName);
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (delegates){
                                try {
                                    Iterator<TunerDelegate> iterator = delegates.iterator();
                                    while (iterator.hasNext()){
                                        TunerDelegate delegate = iterator.next();
                                        delegate.onStationNameChanged(stationName);
                                        delegate.onFrequencyChanged(stationFrequency);
                                        delegate.onStationInfoChanged(info);
                                    }
                                }
                                catch (Exception e){
                                    // we don't need to log anything
                                }
                            }
                        }
                    });

                }

                // This is a separate if, not part of the chain above, so RadioRDS, RadioFrequency
                // and AudioMute are tested after that chain.
                if (_dataEvent.getKey().equalsIgnoreCase("RadioRDS")) {
                    if (!AudioSourceTypes.isDab(DraleLixControl.getInstance().getAudioSource())) {
                        String temp = null;
                        try {
                            // The payload is decoded only when it differs from SIGNATURE.
                            if (isNotSignature(_dataEvent.getPayload().getBytes())) {
                                temp = new String(_dataEvent.getPayload().getBytes(), "US-ASCII");
                                // Decoding with US-ASCII turns any byte above 127 into the
                                // replacement character, which is not ASCII. So a payload holding
                                // such a byte gives an empty name.
                                if (!isEncodable(temp)) {
                                    if (!CharMatcher.ascii().matchesAllOf(temp)) {
                                        temp = "";
                                    }
                                }
                            }
                            setStationName(temp.trim());
                        } catch (Exception e) {
                            MessageUtility.printStackTrace(e);
                        }
                        // getStationName rereads storage. If the stored name is empty, a band
                        // label is used instead. The AM test is an exact match on
                        // Constants.AudioSource.AM, unlike the isAm tests elsewhere.
                        if (getStationName() == null || getStationName().trim().length() == 0) {
                            if (DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.AM) {
                                setStationName("AM");
                            } else {
                                setStationName("FM");
                            }
                        }
                    } else {
                        // A DAB source ignores RDS text, because its name comes from
                        // DabStationInfo.
                        setStationName("DAB");
                    }

                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // do UI stuff
                            synchronized (delegates){
                                try {
                                    Iterator<TunerDelegate> iterator = delegates.iterator();
                                    while (iterator.hasNext()){
                                        TunerDelegate delegate = iterator.next();
                                        delegate.onStationNameChanged(stationName);
                                    }
                                }
                                catch (Exception e){
                                    // we don't need to log anything
                                }
                            }
                        }
                    });
                }else if(_dataEvent.getKey().equalsIgnoreCase("RadioFrequency")){
                    // Only AM and FM sources reformat the text. For other sources the
                    // previous frequency string is sent again.
                    frequency = ByteUtils.fourBytesArrayToInt(_dataEvent.getPayload().getBytes());
                    // The payload is a four-byte integer. For an AM source, 1080 becomes "1080
                    // KHz".
                    if(AudioSourceTypes.isAm(DraleLixControl.getInstance().getAudioSource())){
                        setFrequency(String.format("%d KHz", frequency));
                    }else if(AudioSourceTypes.isFm(DraleLixControl.getInstance().getAudioSource())){
                        // The FM value is divided by 1000 to give MHz, so 98500 shows as
                        // "98.50 MHz". String.format uses the default locale, so the decimal
                        // separator may be a comma.
                        float f = frequency/1000f;
                        setFrequency(String.format("%.2f MHz", f));
                    }
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // do UI stuff
                            synchronized (delegates){
                                try {
                                    Iterator<TunerDelegate> iterator = delegates.iterator();
                                    while (iterator.hasNext()){
                                        TunerDelegate delegate = iterator.next();
                                        delegate.onFrequencyChanged(stationFrequency);
                                    }
                                }
                                catch (Exception e){
                                    // we don't need to log anything
                                }
                            }
                        }
                    });
                }else if(_dataEvent.getKey().equalsIgnoreCase("AudioMute")){
                    final int muteStatus = ByteUtils.twoByteArrToInt(_dataEvent.getPayload().getBytes());
                    final boolean mute;
                    // Only 1 means not muted. Any other value, such as 0 or 2, sets muted to true.
                    if(muteStatus == 1)	mute = false;
                    else mute = true;
                    setMuted(mute);
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // do UI stuff
                            synchronized (delegates){
                                try {
                                    Iterator<TunerDelegate> iterator = delegates.iterator();
                                    while (iterator.hasNext()){
                                        TunerDelegate delegate = iterator.next();
                                        delegate.onMuteChanged(muted);
                                    }
                                }
                                catch (Exception e){
                                    // we don't need to log anything
                                }
                            }
                        }
                    });

                }
            }
        }
    };
    /**
     * Overwritten by isMuted from storage whenever storage exists.
     */
    private boolean muted = false;


    /**
     * Storage is written only for a non-null value that differs, ignoring case, from the current
     * text. The field is set every time, even to null.
     */
    public void setFrequency(String frequency) {
        if (storage!=null&&frequency!=null&&(stationFrequency==null||!stationFrequency.equalsIgnoreCase(frequency))) {
            storage.setString("LAST_RADIO_STATION_FREQUENCY", frequency);
        }
        stationFrequency = frequency;
    }

    /**
     * Follows the same rule as setFrequency, but for the stored station name.
     */
    public void setStationName(String stationName) {
        if (storage!=null&&stationName!=null&&(this.stationName==null||!this.stationName.equalsIgnoreCase(stationName))) {
            storage.setString("LAST_RADIO_STATION_NAME", stationName);
        }
        this.stationName = stationName;
    }

    public ServiceInfo getStationInfo() {
        return stationInfo;
    }




    /**
     * Returns FM when no value has been stored under the key.
     */
    public int getLastAudioSource() {
        return storage.getInt("LAST_TUNER_AUDIO_SOURCE", Constants.AudioSource.FM);
    }

    /**
     * The stored value replaces the field. While storage exists, this returns what was last
     * written there, not an unsaved null.
     */
    public String getFrequency() {
        if (storage!=null) {
            stationFrequency = storage.getString("LAST_RADIO_STATION_FREQUENCY");
        }
        return stationFrequency;
    }

    /**
     * Rereads the stored name in the same way as getFrequency.
     */
    public String getStationName() {
        if (storage!=null) {
            stationName = storage.getString("LAST_RADIO_STATION_NAME");
        }
        return stationName;
    }

    /**
     * A copy, so callers cannot change the cache that onItemsLoaded refills.
     */
    public ArrayList<ListItem> getPresets() {
        return new ArrayList<ListItem>(presets);
    }



    /**
     * True between the search in updatePresets and the next call to onItemsLoaded.
     */
    public boolean isPresetsLoading() {
        return presetsLoading;
    }

    /**
     * Created and released by the constructor and connectionListener. It stays null while the
     * device is not connected.
     */
    private ListHelper presetListHelper;

    /**
     * Needs presetListHelper to be non-null. The list is chosen from DraleLixControl's source,
     * with FMPresets as the default. The query is the list name, a bar and the stored preset set,
     * so an AM source with set 2 gives "AMPresets|2". The results come back through onItemsLoaded
     * or onItemsUpdated.
     */
    private void updatePresets() {
        presetsLoading = false;
        int audioSource = DraleLixControl.getInstance().getAudioSource();
        String list = "FMPresets";
        if (AudioSourceTypes.isAm(audioSource)) {
            list = "AMPresets";
        } else if (AudioSourceTypes.isDab(audioSource)) {
            list = "DABPresets";
        }
        presetsLoading = true;
        int p = TunerHelper.getInstance().getPresetSet();
        presetListHelper.search(list + "|" + p);
    }

    /**
     * Returns the stored mute state whenever storage exists, in the same way as getFrequency.
     */
    public boolean isMuted() {
        if (storage!=null) {
            muted = storage.getBoolean("LAST_RADIO_BOOL_MUTE_STATUS");
        }
        return muted;
    }

    /**
     * The DAB check uses this helper's audioSource field, while the AM/FM band comes from
     * DraleLixControl. Band 0 is sent for AM sources and 1 for all others. Mute state is
     * requested in both cases.
     */
    public void refreshData(String _reason){
        AppLogger.logDebug("RADIO", "updateData reason: "+_reason);
        int band;
        if (AudioSourceTypes.isDab(audioSource)) {
            DraleLixControl.getInstance().requestDabPreset(null);
            DraleLixControl.getInstance().requestDabStationInfo(null);
            DraleLixControl.getInstance().requestDabPresetSet(null);
        } else {
            if (AudioSourceTypes.isAm(DraleLixControl.getInstance().getAudioSource())) {
                band = 0;
            } else {
                band = 1;
            }
            // These requests return nothing directly. The answers arrive as device events that
            // byteListener handles.
            DraleLixControl.getInstance().requestRadioFrequency(null);
            DraleLixControl.getInstance().requestRadioPreset(band, null);
            DraleLixControl.getInstance().requestRadioRds(null);
            DraleLixControl.getInstance().requestRadioPresetSet(band, null);
        }
        // The mute state is requested after either branch.
        DraleLixControl.getInstance().requestAudioMuteState(null);
    }
    /**
     * Registers each listener once per key. A device that is already connected gets its list
     * helper here, because connectionListener only reacts to later connection events.
     */
    private TunerHelper(){
        DralelixDevice dralelixDevice = DraleLixControl.getInstance().getDralelixDevice();
        dralelixDevice.registerListener("RadioPreset", byteListener);
        dralelixDevice.registerListener("DabPreset", byteListener);
        dralelixDevice.registerListener("AudioMute", byteListener);
        dralelixDevice.registerListener("AudioSource", byteListener);
        dralelixDevice.registerListener("RadioPresetSetAM", byteListener);
        dralelixDevice.registerListener("RadioPresetSetFM", byteListener);
        dralelixDevice.registerListener("DabPresetSet", byteListener);
        dralelixDevice.registerListener("AudioVolume", byteListener);
        dralelixDevice.registerListener("DabStationInfo", byteListener);
        dralelixDevice.registerListener("RadioFrequency", byteListener);
        dralelixDevice.registerListener("RadioRDS", byteListener);
        dralelixDevice.registerListener("EVENT_CONNECTION", connectionListener);
        dralelixDevice.registerListener("ListViewReady", listListener);
        dralelixDevice.registerListener("ListViewUpdateObject", listListener);
        dralelixDevice.registerListener("ListViewRemoveObject", listListener);
        dralelixDevice.registerListener("ListViewAddObject", listListener);
        dralelixDevice.registerListener("ListViewInvalid", listListener);
        dralelixDevice.registerListener("ListViewEmpty", listListener);
        // Without this step, a connection made before the singleton existed would leave
        // presetListHelper null until the next connection event.
        if (dralelixDevice.connectionStatus().getState() == ConnectionStatus.ConnectionState.CONNECTED) {
            // Connected
            if (presetListHelper == null) {
                AppLogger.logDebug("TuneHelper", "presetListHelper is null. Init here.");
                presetListHelper = new ListHelper("TunerHelper");
                presetListHelper.addListener(this);
            }
        }
    }



    /**
     * Returns false only when the array has the same length as SIGNATURE and matches it byte for
     * byte. Any difference in length or content returns true.
     */
    public boolean isNotSignature(byte[] b) {
        if (b.length != SIGNATURE.length) {
            return true;
        }
        for (int i = 0; i < SIGNATURE.length; i++) {
            if (b[i] != SIGNATURE[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stored preset in the same way as getFrequency.
     */
    public int getPreset() {
        if (storage!=null) {
            preset = storage.getInt("LAST_RADIO_PRESET");
        }
        return preset;
    }

    /**
     * Returns the stored preset set. updatePresets uses this value in its query.
     */
    public int getPresetSet(){
        if (storage!=null) {
            presetSet = storage.getInt("LAST_RADIO_PRESET_SET");
        }
        AppLogger.logDebug("RADIO", "getCurrentRadioPresetSet "+presetSet);

        return presetSet;
    }



    /**
     * True when every character in the string can be encoded in US-ASCII.
     */
    public boolean isEncodable(String sequence) {
        return asciiEncoder.canEncode(sequence);
    }

    /**
     * Storage is written only when the value changes. The field is set every time.
     */
    public void setMuted(final boolean muted) {

        if (this.muted!=muted &&storage!=null) {
            storage.setBoolean("LAST_RADIO_BOOL_MUTE_STATUS", muted);
        }
        this.muted = muted;

    }

    /**
     * Same rule as setMuted: write to storage only on a change.
     */
    public void setPreset(int preset) {
        if (this.preset!=preset&&storage!=null) {
            storage.setInt("LAST_RADIO_PRESET", preset);
        }
        this.preset = preset;

    }

    /**
     * A value of 3 becomes 0, while negative values pass through unchanged. Storage is written
     * only when the result differs from the field.
     */
    public void setPresetSet(int presetSet) {
        if (presetSet>2) {
            presetSet = 0;
        }
        if (this.presetSet!=presetSet&&storage!=null) {
            storage.setInt("LAST_RADIO_PRESET_SET", presetSet);
        }
        AppLogger.logDebug("RADIO", "setCurrentRadioPresetSet "+presetSet);
        this.presetSet = presetSet;
    }

    public static final String BAND_NAMES[] = {"A", "B", "C"};

    public int getAudioSource(){
        return audioSource;
    }

    /**
     * Null and duplicate delegates are ignored. Uses the same lock as the notification runnables,
     * so an add waits for any loop already running.
     */
    public void addDelegate(TunerDelegate delegate) {
        synchronized (delegates) {
            try {
                if (delegate != null && !delegates.contains(delegate)) {
                    AppLogger.logDebug("TunerHelper", "adding delegate");
                    delegates.add(delegate);
                }
            } catch (Exception e) {
                AppLogger.logError("TunerHelper", "error registering delegate: "+delegate.toString());
                // we don't want to crash
            }
        }
    }

    /**
     * Removes the delegate only if it is present. It waits on the same lock as addDelegate.
     */
    public void removeDelegate(TunerDelegate delegate) {
        synchronized (delegates) {
            try {
                if (delegate != null && delegates.contains(delegate)) {
                    AppLogger.logDebug("TunerHelper", "removing delegate");
                    delegates.remove(delegate);
                }
            } catch (Exception e) {
                AppLogger.logError("TunerHelper", "error removing delegate: "+delegate.toString());
                // we don't want to crash
            }
        }

    }

    /**
     * Every access to this list is synchronized on the list itself.
     */
    private ArrayList<TunerDelegate> delegates = new ArrayList<>();


    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }
    /**
     * All callbacks are posted to the main looper, so UI code may update views directly.
     */
    public interface TunerDelegate
    {
        void onAudioSourceChanged(int value);
        void onStationInfoChanged(ServiceInfo info);
        void onStationNameChanged(String name);
        void onMuteChanged(boolean mute);
        void onPresetChanged(int preset);
        void onFrequencyChanged(String frequency);
        void onPresetsUpdated(List<ListItem> items);
        void onPresetSetChanged(int set);
    }

    @Override
    public void onItemsUpdated(ListHelper listHelper, final ArrayList<ListItem> _arrPayloads, String currentListPath) {
        // Runs whenever the list helper reports changed items, even if no search was started here.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // do UI stuff
                synchronized (delegates){
                    try {
                        Iterator<TunerDelegate> iterator = delegates.iterator();
                        while (iterator.hasNext()){
                            TunerDelegate delegate = iterator.next();
                            AppLogger.logDebug("TunerHelper", "calling presetsInfoUpdate from listUpdated");
                            // Passes the helper's list as given. Unlike onItemsLoaded, it does not
                            // update the presets cache.
                            delegate.onPresetsUpdated(_arrPayloads);
                        }
                    }
                    catch (Exception e){
                        // we don't need to log anything
                    }
                }
            }
        });

    }


    @Override
    public void onItemsLoaded(ListHelper listHelper, ArrayList<ListItem> _arrPayloads, String currentListPath) {
        presetsLoading = false;
        if(listHelper == null) {
            return;
        }

        List<ListItem> lstItems = listHelper.getItems();

        if (lstItems!=null && lstItems.size()>0) {

            presets.clear();
            presets.addAll(lstItems);
            AppLogger.logDebug("SEARCH", "list ready: "+presets.size());
            // A snapshot taken before posting, so the delegates get this load's items even if a
            // later disconnect clears presets.
            final ArrayList<ListItem> presetsCopy = new ArrayList<ListItem>(presets);

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // do UI stuff
                    synchronized (delegates){
                        try {
                            Iterator<TunerDelegate> iterator = delegates.iterator();
                            while (iterator.hasNext()){
                                TunerDelegate delegate = iterator.next();
                                AppLogger.logDebug("TunerHelper", "calling presetsInfoUpdated from listReady");
                                delegate.onPresetsUpdated(presetsCopy);
                            }
                        }
                        catch (Exception e){
                            // we don't need to log anything
                        }
                    }
                }
            });
        }
    }

    /**
     * No action is needed when the list helper is created.
     */
    @Override
    public void onCreated(ListHelper listHelper) {

    }
}
