package com.torlelor.carbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the car head unit (test host; see {@link CarBox}): its state. The values are the
 * bytes of the box's readable properties, by their names in the box configuration
 * (res/raw/config_json_new). A write to a command property (its write name) changes them; each
 * change goes out to the link, which pushes it to the app when subscribed. A "get" command answers
 * with the current value. Numbers are big endian, texts are a two-byte length and UTF-8 bytes.
 */
class CarState {
    /** Where the values go: answers always, changes only to subscribers. */
    interface Out {
        void send(String property, byte[] value, boolean answer);

        boolean isSubscribed(String property);
    }

    static final int AM = 1, FM = 2, DAB = 3, USB = 6, MOBILE = 9, AUX = 10;
    static final int PLAYING = 1, PAUSED = 4;
    private static final int MAX_VOLUME = 38;
    /** Band stations: kHz and RDS name; a preset slot holding EMPTY_* is free. */
    private static final int EMPTY_AM = 531, EMPTY_FM = 87500;
    private static final Object[][] FM_STATIONS = {{88300, "RADIO 1"}, {94800, "CITY FM"}, {101500, "NEWS 24"}, {105300, "ROCK FM"}};
    private static final int[] AM_STATIONS = {612, 999, 1296};
    /** DAB services: label, kHz, ensemble, station. */
    private static final Object[][] DAB_SERVICES = {{"12B", 225648, "DAB ITALIA", "RADIO UNO"}, {"12B", 225648, "DAB ITALIA", "JAZZ LINE"}, {"12C", 227360, "EUROPA", "CLASSICA"}};
    /** USB stick: title, album (= folder), artist, genre, seconds. */
    private static final Object[][] TRACKS = {
            {"Blue Road", "Night Drive", "The Lanterns", "Rock", 214}, {"Slow River", "Night Drive", "The Lanterns", "Rock", 187},
            {"Morning", "Open Sky", "Mira Sol", "Pop", 201}, {"Harbour Lights", "Open Sky", "Mira Sol", "Pop", 243},
            {"Tides", "Deep Blue", "Oceanic", "Jazz", 305}};
    private static final String[] PLAYLISTS = {"Favourites", "All tracks"};
    private static final String[] CATEGORIES = {"Artists", "Folders", "Playlists", "Genres"};

    private final Map<String, byte[]> values = new HashMap<>();
    Out out;

    private final int[][][] presets = new int[4][3][6];
    private int[] queue = {0, 1, 2, 3, 4};
    private int track = 0;
    private long trackMs = 0;
    private final Map<String, int[]> lists = new HashMap<>();
    /** The app's preset lists: list id and the preset list key it searched ("FMPresets|0"). */
    private final Map<Integer, String> presetLists = new HashMap<>();
    /** eco:Drive: the user set by the app and the trips recorded since the last transfer. */
    private String ecoDriveUser;
    private int trips = 1, transferId = 0;
    private byte[] transfer;
    private boolean transferSent;

    CarState(String apiVersion) {
        values.put("radioAPIVersion", apiVersion.getBytes(StandardCharsets.UTF_8));
        put("audioAvailableSources", u32((1 << AM) | (1 << FM) | (1 << DAB) | (1 << USB) | (1 << MOBILE) | (1 << AUX)));
        put("audioSource", u16(FM));
        put("audioVolume", u16(12));
        put("audioMute", u16(1));
        for (String p : new String[] {"audioBass", "audioTreble", "audioBalance", "audioFader", "audioEqPreset", "audioLoudness"}) {
            put(p, u16(0));
        }
        put("audioSpeedVolume", new byte[] {0});
        put("audioVolLimit", new byte[] {0});
        for (int[][] band : presets) {
            for (int[] set : band) {
                Arrays.fill(set, -1);
            }
        }
        for (int i = 0; i < FM_STATIONS.length; i++) {
            presets[FM][0][i] = (Integer) FM_STATIONS[i][0];
        }
        for (int i = 0; i < AM_STATIONS.length; i++) {
            presets[AM][0][i] = AM_STATIONS[i];
        }
        for (int i = 0; i < DAB_SERVICES.length; i++) {
            presets[DAB][0][i] = i;
        }
        put("radioPresetSetAM", u16(0));
        put("radioPresetSetFM", u16(0));
        put("dabPresetSet", u16(0));
        // the radio settings are one byte each
        put("radioAFSetting", new byte[] {1});
        put("radioTPSetting", new byte[] {0});
        put("amFmAnnState", new byte[] {0});
        put("dabAnnState", new byte[] {0});
        tune(FM, 101500);
        dab(0);
        put("mediaA2DPDeviceInfo", new byte[] {1});
        put("mediaTrackShuffle", u16(0));
        put("mediaTrackRepeat", u16(0));
        put("mediaPlaybackState", u16(PAUSED));
        playTrack(0);
        put("ecoDriveSettings", new byte[] {0});
    }

    /** A new link: a transfer that did not finish starts again on it. */
    void attach(Out link) {
        out = link;
        transfer = null;
        transferSent = false;
    }

    byte[] get(String property) {
        return values.get(property);
    }

    /** Sets a value; a change goes out. */
    void put(String property, byte[] value) {
        byte[] old = values.put(property, value);
        if (!Arrays.equals(old, value)) {
            send(property, value, false);
        }
    }

    private void send(String property, byte[] value, boolean answer) {
        if (out != null) {
            out.send(property, value, answer);
        }
    }

    private void answer(String property) {
        if (values.containsKey(property)) {
            send(property, values.get(property), true);
        }
    }

    int u16(String property) {
        byte[] v = values.get(property);
        return v.length == 1 ? v[0] : (short) (((v[0] & 0xff) << 8) | (v[1] & 0xff));
    }

    /** Applies a command written by the app (its property name and the written bytes); others change nothing. */
    void apply(String command, byte[] data) {
        int arg = data.length > 0 ? data[0] : 0;
        int source = u16("audioSource");
        int band = command.startsWith("dab") || source == DAB ? DAB : source == AM ? AM : FM;
        switch (command) {
            case "getAudioSource": answer("audioSource"); break;
            case "getAvailableAudioSources": answer("audioAvailableSources"); break;
            case "audioGetVolume": answer("audioVolume"); break;
            case "getAudioMuteState": answer("audioMute"); break;
            case "audioGetBass": answer("audioBass"); break;
            case "audioGetTreble": answer("audioTreble"); break;
            case "audioGetBalance": answer("audioBalance"); break;
            case "audioGetFader": answer("audioFader"); break;
            case "audioGetEqPreset": answer("audioEqPreset"); break;
            case "audioGetLoudness": answer("audioLoudness"); break;
            case "audioGetSpeedVolume": answer("audioSpeedVolume"); break;
            case "audioGetVolLimit": answer("audioVolLimit"); break;
            case "radioGetFrequency": answer("radioFrequency"); break;
            case "radioGetRDS": answer("radioRDS"); break;
            case "radioGetPreset": answer("radioPreset"); break;
            case "radioGetPresetSet": answer(data.length > 1 && data[1] == 0 ? "radioPresetSetAM" : "radioPresetSetFM"); break;
            case "radioGetAFSetting": answer("radioAFSetting"); break;
            case "radioGetTPSetting": answer("radioTPSetting"); break;
            case "amFmGetAnnState": answer("amFmAnnState"); break;
            case "dabGetAnnState": answer("dabAnnState"); break;
            case "dabGetPreset": answer("dabPreset"); break;
            case "dabGetPresetSet": answer("dabPresetSet"); break;
            case "dabGetStationInfo": answer("dabStationInfo"); break;
            case "mediaGetA2DPDeviceInfo": answer("mediaA2DPDeviceInfo"); break;
            case "mediaGetTotalTrackTime": answer("mediaTotalTrackTime"); break;
            case "mediaGetTrackShuffle": answer("mediaTrackShuffle"); break;
            case "mediaGetTrackRepeat": answer("mediaTrackRepeat"); break;
            case "ecoDriveGetSettings": answer("ecoDriveSettings"); break;

            case "setAudioSource":
                if ((ByteBuffer.wrap(get("audioAvailableSources")).getInt() & (1 << arg)) != 0) {
                    put("audioSource", u16(arg));
                    if (arg == AM || arg == FM) {
                        tune(arg, presetSetFrequency(arg));
                    } else if (arg == USB) {
                        // the stick's player comes to the front with its track
                        for (String p : new String[] {"mediaMetadata", "mediaTotalTrackTime", "mediaTrackTime", "mediaPlaybackState"}) {
                            send(p, get(p), false);
                        }
                    }
                }
                break;
            case "audioVolumeUp": put("audioVolume", u16(Math.min(MAX_VOLUME, u16("audioVolume") + 1))); put("audioMute", u16(1)); break;
            case "audioVolumeDown": put("audioVolume", u16(Math.max(0, u16("audioVolume") - 1))); break;
            case "audioToggleMute": put("audioMute", u16(u16("audioMute") == 1 ? 0 : 1)); break;
            case "audioMuteReq": put("audioMute", u16(ByteBuffer.wrap(Arrays.copyOf(data, 2)).getShort())); break;
            case "audioBassUp": step("audioBass", 1); break;
            case "audioBassDown": step("audioBass", -1); break;
            case "audioTrebleUp": step("audioTreble", 1); break;
            case "audioTrebleDown": step("audioTreble", -1); break;
            case "audioSetBalance": put("audioBalance", u16(Math.max(-9, Math.min(9, arg)))); break;
            case "audioSetFader": put("audioFader", u16(Math.max(-9, Math.min(9, arg)))); break;
            case "audioSelEqPreset": put("audioEqPreset", u16(Math.max(0, Math.min(4, arg)))); break;
            case "audioTogLoudness": put("audioLoudness", u16(1 - u16("audioLoudness"))); break;
            case "audioTogVolLimit": put("audioVolLimit", new byte[] {(byte) (1 - u16("audioVolLimit"))}); break;
            case "audioNextSpeedVolume": put("audioSpeedVolume", new byte[] {(byte) Math.min(3, u16("audioSpeedVolume") + 1)}); break;
            case "audioPrevSpeedVolume": put("audioSpeedVolume", new byte[] {(byte) Math.max(0, u16("audioSpeedVolume") - 1)}); break;

            case "radioTuneSeekUp": seek(band, 1); break;
            case "radioTuneSeekDown": seek(band, -1); break;
            case "radioToggleAFSetting": put("radioAFSetting", new byte[] {(byte) (1 - u16("radioAFSetting"))}); break;
            case "radioToggleTPSetting": put("radioTPSetting", new byte[] {(byte) (1 - u16("radioTPSetting"))}); break;
            case "setExactFrequency": // [u32 kHz][u32 band, -1: the current one]
                if (data.length >= 4 && band != DAB) {
                    tune(band, ByteBuffer.wrap(data).getInt());
                }
                break;
            case "radioSelectPresetSet":
                if (data.length > 1 && data[1] >= 0 && data[1] < 3) {
                    put(data[0] == 0 ? "radioPresetSetAM" : "radioPresetSetFM", u16(data[1]));
                    if ((data[0] == 0 ? AM : FM) == band) {
                        put("radioPreset", u16(slotOf(band, frequency())));
                    }
                }
                break;
            case "radioSelectPreset":
            case "dabSelectPreset":
                int station = preset(band, arg - 1); // slots 1..6
                if (station >= 0) {
                    // the chosen slot first, so that tuning keeps it and it goes out once
                    put(band == DAB ? "dabPreset" : "radioPreset", u16(arg));
                    if (band == DAB) {
                        dab(station);
                    } else {
                        tune(band, station);
                    }
                }
                break;
            case "radioStorePreset":
            case "dabStorePreset":
                if (arg >= 1 && arg <= 6) {
                    int set = u16(presetSetName(band));
                    presets[band][set][arg - 1] = band == DAB ? currentDab : frequency();
                    put(band == DAB ? "dabPreset" : "radioPreset", u16(arg));
                    // the lists the app holds of this set show the stored station
                    for (Map.Entry<Integer, String> list : presetLists.entrySet()) {
                        if (list.getValue().equals(presetListName(band) + "|" + set)) {
                            send("listViewUpdateObject", presetItem(list.getKey(), list.getValue(), band, set, arg - 1), false);
                        }
                    }
                }
                break;
            case "dabSelectPresetSet":
                if (arg >= 0 && arg < 3) {
                    put("dabPresetSet", u16(arg));
                    put("dabPreset", u16(slotOf(DAB, currentDab)));
                }
                break;
            case "dabPrevious": dab((currentDab + DAB_SERVICES.length - 1) % DAB_SERVICES.length); break;
            case "dabNext": dab((currentDab + 1) % DAB_SERVICES.length); break;

            case "mediaPlay": put("mediaPlaybackState", u16(PLAYING)); break;
            case "mediaPause": put("mediaPlaybackState", u16(PAUSED)); break;
            case "mediaNextTrack": next(1); break;
            case "mediaPreviousTrack": next(trackMs > 3000 ? 0 : -1); break;
            case "mediaToggleShuffle": put("mediaTrackShuffle", u16(1 - u16("mediaTrackShuffle"))); break;
            case "mediaToggleRepeat": put("mediaTrackRepeat", u16(1 - u16("mediaTrackRepeat"))); break;
            case "mediaSetTrackTime":
                if (data.length >= 3) {
                    trackMs = Math.min(seconds(track) * 1000L, ((data[0] * 60 + data[1]) * 60 + data[2]) * 1000L);
                    put("mediaTrackTime", time(trackMs));
                }
                break;

            case "searchListView": search(data); break;
            case "useListViewItem": use(text(data, 0)); break;

            case "ecoDriveSetSettings":
                put("ecoDriveSettings", new byte[] {(byte) Math.max(0, Math.min(3, arg))});
                startTransfer();
                break;
            case "ecoDriveSetCredentials":
                ecoDriveUser = text(data, 0);
                startTransfer();
                break;
            case "fileTransferStatus":
                // [u16 id][u16 status]: 0 means the file arrived whole
                if (transferSent && id(data, 0) == transferId && id(data, 2) == 0) {
                    transfer = null;
                    transferSent = false;
                    trips = 0;
                }
                break;
            default:
                break;
        }
    }

    /** Called about once a second: a playing USB track moves on. */
    void tick(long elapsedMs) {
        if (u16("audioSource") == USB && u16("mediaPlaybackState") == PLAYING) {
            trackMs += elapsedMs;
            if (trackMs >= seconds(track) * 1000L) {
                next(u16("mediaTrackRepeat") == 1 ? 0 : 1);
            } else {
                put("mediaTrackTime", time(trackMs));
            }
        }
    }

    // ----- audio and tuner -----

    private void step(String property, int by) {
        put(property, u16(Math.max(-9, Math.min(9, u16(property) + by))));
    }

    private String presetSetName(int band) {
        return band == AM ? "radioPresetSetAM" : band == DAB ? "dabPresetSet" : "radioPresetSetFM";
    }

    /** The station in a preset slot of the band's current set, or -1 when free. */
    private int preset(int band, int slot) {
        return slot >= 0 && slot < 6 ? presets[band][u16(presetSetName(band))][slot] : -1;
    }

    private int presetSetFrequency(int band) {
        int kHz = frequency();
        boolean inBand = band == AM ? kHz < 2000 : kHz >= 2000;
        return inBand ? kHz : band == AM ? AM_STATIONS[0] : (Integer) FM_STATIONS[0][0];
    }

    private int frequency() {
        return ByteBuffer.wrap(get("radioFrequency")).getInt();
    }

    private void tune(int band, int kHz) {
        put("radioFrequency", u32(kHz));
        String name = " "; // no RDS name
        for (Object[] station : FM_STATIONS) {
            if (band == FM && (Integer) station[0] == kHz) {
                name = (String) station[1];
            }
        }
        put("radioRDS", name.getBytes(StandardCharsets.US_ASCII));
        put("radioPreset", u16(slotOf(band, kHz)));
    }

    /** The preset slot 1..6 of the current set that holds the station, 0 none. */
    private int slotOf(int band, int station) {
        String key = band == DAB ? "dabPreset" : "radioPreset";
        int current = values.containsKey(key) ? u16(key) : 0;
        if (current >= 1 && current <= 6 && preset(band, current - 1) == station) {
            return current; // a station stored in two slots keeps the slot that was chosen
        }
        for (int i = 0; i < 6; i++) {
            if (preset(band, i) == station) {
                return i + 1;
            }
        }
        return 0;
    }

    private void seek(int band, int direction) {
        int kHz = frequency();
        List<Integer> stations = new ArrayList<>();
        if (band == AM) {
            for (int s : AM_STATIONS) stations.add(s);
        } else if (band == FM) {
            for (Object[] s : FM_STATIONS) stations.add((Integer) s[0]);
        } else {
            dab((currentDab + direction + DAB_SERVICES.length) % DAB_SERVICES.length);
            return;
        }
        int next = direction > 0 ? stations.get(0) : stations.get(stations.size() - 1);
        for (int s : stations) {
            if (direction > 0 ? s > kHz && (next <= kHz || s < next) : s < kHz && (next >= kHz || s > next)) {
                next = s;
            }
        }
        tune(band, next);
    }

    private int currentDab;

    private void dab(int service) {
        currentDab = service;
        Object[] s = DAB_SERVICES[service];
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        write(b, u16(0x1000 + service / 2));
        write(b, u32(0x5000 + service));
        write(b, u16(service));
        write(b, text("Audio"));
        write(b, u16(0));
        write(b, u32((Integer) s[1]));
        for (String t : new String[] {(String) s[0], (String) s[2], (String) s[2], (String) s[3], (String) s[3], (String) s[3], (String) s[3], "", "", ""}) {
            write(b, text(t));
        }
        put("dabStationInfo", b.toByteArray());
        put("dabPreset", u16(slotOf(DAB, service)));
    }

    // ----- USB media -----

    private static int seconds(int track) {
        return (Integer) TRACKS[track][4];
    }

    private void playTrack(int index) {
        track = index;
        trackMs = 0;
        Object[] t = TRACKS[index];
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (String s : new String[] {(String) t[0], (String) t[1], (String) t[2], (String) t[3], t[0] + ".mp3", (String) t[1]}) {
            write(b, text(s));
        }
        put("mediaMetadata", b.toByteArray());
        put("mediaTotalTrackTime", time(seconds(index) * 1000L));
        put("mediaTrackTime", time(0));
    }

    private void next(int by) {
        int at = 0;
        for (int i = 0; i < queue.length; i++) {
            if (queue[i] == track) {
                at = i;
            }
        }
        if (u16("mediaTrackShuffle") == 1 && by != 0) {
            at += 1 + (int) (trackMs % Math.max(1, queue.length - 1));
        } else {
            at += by;
        }
        playTrack(queue[(at % queue.length + queue.length) % queue.length]);
    }

    /** The children of a list key: containers first, then tracks. */
    private Map<String, int[]> children(String key) {
        Map<String, int[]> result = new LinkedHashMap<>();
        String[] path = key.split("\\|");
        if (path.length < 2 || !path[0].equals("Media") || !path[1].matches("[1-4]")) {
            return result;
        }
        int field = path[1].equals("1") ? 2 : path[1].equals("2") ? 1 : path[1].equals("4") ? 3 : -1;
        if (path.length == 2) {
            if (field < 0) {
                for (int p = 0; p < PLAYLISTS.length; p++) {
                    result.put(PLAYLISTS[p], null);
                }
            } else {
                for (Object[] t : TRACKS) {
                    result.put((String) t[field], null);
                }
            }
            return result;
        }
        for (int i = 0; i < TRACKS.length; i++) {
            boolean in = field >= 0 ? TRACKS[i][field].equals(path[2]) : path[2].equals(PLAYLISTS[1]) || i % 2 == 0;
            if (in) {
                result.put((String) TRACKS[i][0], new int[] {i});
            }
        }
        return result;
    }

    /** SearchListView: [u16 list][text key][u32 start][u32 count]... */
    private void search(byte[] data) {
        int list = id(data, 0);
        String key = text(data, 2);
        int at = 4 + id(data, 2);
        int start = ByteBuffer.wrap(Arrays.copyOfRange(data, at, at + 4)).getInt();
        int count = ByteBuffer.wrap(Arrays.copyOfRange(data, at + 4, at + 8)).getInt();
        List<byte[]> items = new ArrayList<>();
        String[] presetList = key.split("\\|");
        if (presetList.length == 2 && presetList[0].endsWith("Presets")) {
            int band = presetList[0].startsWith("AM") ? AM : presetList[0].startsWith("DAB") ? DAB : FM;
            int set = Math.max(0, Math.min(2, Integer.parseInt(presetList[1].trim())));
            presetLists.put(list, key);
            for (int i = 0; i < 6; i++) {
                items.add(presetItem(list, key, band, set, i));
            }
        } else {
            Map<String, int[]> children = children(key);
            if (!children.isEmpty()) {
                // a list opens with its own node
                String[] path = key.split("\\|");
                items.add(item(list, 0, key, path.length > 2 ? path[path.length - 1] : CATEGORIES[Integer.parseInt(path[1]) - 1], true, new byte[0]));
            }
            for (Map.Entry<String, int[]> c : children.entrySet()) {
                String id = key + "|" + c.getKey();
                lists.put(id, c.getValue());
                items.add(item(list, items.size(), id, c.getKey(), c.getValue() == null, new byte[0]));
            }
        }
        int sent = 0;
        for (int i = start; i < items.size() && sent < count; i++, sent++) {
            pace();
            send("listViewAddObject", items.get(i), true);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        write(b, u16(list));
        write(b, u32(sent));
        pace();
        send("listViewReady", b.toByteArray(), true);
    }

    /**
     * A list goes out at the unit's pace, not all in one burst: the app hands each message to its
     * own thread, and messages closer than that can overtake one another there.
     */
    private static void pace() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A preset slot as a list item: its station's name (DAB) and kHz, EMPTY_* when free. */
    private byte[] presetItem(int list, String key, int band, int set, int slot) {
        int station = presets[band][set][slot];
        int kHz = band == DAB ? station < 0 ? 0 : (Integer) DAB_SERVICES[station][1] : station < 0 ? (band == AM ? EMPTY_AM : EMPTY_FM) : station;
        String name = band == DAB && station >= 0 ? (String) DAB_SERVICES[station][3] : "";
        return item(list, slot, key + "|" + slot, name, false, u32(kHz));
    }

    private static String presetListName(int band) {
        return band == AM ? "AMPresets" : band == DAB ? "DABPresets" : "FMPresets";
    }

    private static byte[] item(int list, int index, String identifier, String name, boolean container, byte[] extra) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        write(b, u16(list));
        write(b, u32(index));
        write(b, text(identifier));
        write(b, text(name));
        b.write(container ? 1 : 0);
        write(b, extra);
        return b.toByteArray();
    }

    /** UseListViewItem: plays a listed track, queueing its siblings. */
    private void use(String identifier) {
        int[] t = lists.get(identifier);
        if (t == null) {
            return;
        }
        String parent = identifier.substring(0, identifier.lastIndexOf('|'));
        List<Integer> siblings = new ArrayList<>();
        for (int[] c : children(parent).values()) {
            if (c != null) {
                siblings.add(c[0]);
            }
        }
        queue = new int[siblings.size()];
        for (int i = 0; i < queue.length; i++) {
            queue[i] = siblings.get(i);
        }
        put("audioSource", u16(USB));
        playTrack(t[0]);
        put("mediaPlaybackState", u16(PLAYING));
    }

    // ----- eco:Drive file transfer -----

    /**
     * With a user set and cloud saving on (settings 2 or 3), the recorded trips go to the app: a zip
     * of the driver data entry and one entry per trip, as FileTransferStart and FileTransferData.
     */
    private void startTransfer() {
        if (ecoDriveUser == null || (u16("ecoDriveSettings") & 2) == 0 || trips == 0 || transfer != null || out == null) {
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("eddrm_" + ecoDriveUser.trim()));
            z.write(("user=" + ecoDriveUser.trim() + "\n").getBytes(StandardCharsets.UTF_8));
            for (int i = 1; i <= trips; i++) {
                z.putNextEntry(new ZipEntry("trip_" + i));
                z.write(("trip=" + i + "\nvolume=" + u16("audioVolume") + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            return;
        }
        transfer = zip.toByteArray();
        transferId++;
        ByteArrayOutputStream start = new ByteArrayOutputStream();
        write(start, u16(transferId));
        write(start, u32(transfer.length));
        write(start, text("trips.zip"));
        send("fileTransferStart", start.toByteArray(), false);
        subscribed("fileTransferData");
    }

    /** The app listens to a property: a transfer waiting for its data listener goes on. */
    void subscribed(String property) {
        if (property.equals("fileTransferData") && transfer != null && !transferSent && out != null && out.isSubscribed(property)) {
            transferSent = true;
            for (int at = 0; at < transfer.length; at += 200) {
                byte[] chunk = Arrays.copyOfRange(transfer, at, Math.min(transfer.length, at + 200));
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                write(b, u16(transferId));
                write(b, u16(chunk.length));
                write(b, chunk);
                send(property, b.toByteArray(), true);
            }
        }
    }

    // ----- bytes -----

    static byte[] u16(int v) {
        return new byte[] {(byte) (v >> 8), (byte) v};
    }

    static byte[] u32(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }

    static byte[] text(String s) {
        byte[] t = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        write(b, u16(t.length));
        write(b, t);
        return b.toByteArray();
    }

    private static byte[] time(long ms) {
        long s = ms / 1000;
        return new byte[] {(byte) (s / 3600), (byte) (s / 60 % 60), (byte) (s % 60), (byte) (ms / 10 % 100)};
    }

    private static int id(byte[] data, int at) {
        return data.length >= at + 2 ? ((data[at] & 0xff) << 8) | (data[at + 1] & 0xff) : -1;
    }

    private static String text(byte[] data, int at) {
        int len = Math.max(0, Math.min(id(data, at), data.length - at - 2));
        return new String(data, at + 2, len, StandardCharsets.UTF_8);
    }

    private static void write(ByteArrayOutputStream b, byte[] bytes) {
        b.write(bytes, 0, bytes.length);
    }
}
