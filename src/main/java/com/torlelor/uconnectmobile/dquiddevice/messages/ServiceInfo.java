/*
 * Decodes a service description laid out as fields read strictly in order: three fixed-width ids,
 * a station type text, signal and frequency numbers, then nine texts. One cursor, pos, is advanced
 * past each field. Each read therefore depends on every earlier field having consumed exactly its
 * width. toString renders the fields as name=value lines and maps the signal code to a label.
 */
package com.torlelor.uconnectmobile.dquiddevice.messages;

import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.dquidmiddleware.utils.DecodedString;

public class ServiceInfo {
    public int ensembleId;
    public long serviceId;
    public int componentId;
    public String stationType = "";
    public int signalInfo;
    public long frequency;
    public String frequencyLabel = "";
    public String ensembleShortName = "";
    public String ensembleLongName = "";
    public String stationShortName = "";
    public String stationLongName = "";
    public String componentShortName = "";
    public String componentLongName = "";
    public String radioText = "";
    public String artist = "";
    public String title = "";

    public ServiceInfo(byte[] data) {

        // Parsing starts at index 0, so the array must begin directly with the ensemble id; there
        // is no message id header here.
        int pos = 0;

        // ENS_id
        ensembleId = ByteUtils.twoByteArrToUint(data, pos);
        // The ids take 2, 4 and 2 bytes, so the station type text always starts at index 8.
        pos += 2;
        // SRV_id
        serviceId = ByteUtils.fourByteArrToUint(data, pos);
        pos += 4;
        // CMP_id
        componentId = ByteUtils.twoByteArrToUint(data, pos);
        pos += 2;

        //station type
        DecodedString text = ByteUtils.getText(pos, data);
        stationType = text.text;
        // A text occupies its header plus text.length bytes, so a 5-byte station type moves pos
        // from 8 to 8 + textHeaderSize() + 5.
        pos += ByteUtils.textHeaderSize() + text.length;

        //Signal_information
        signalInfo = ByteUtils.twoByteArrToUint(data, pos);
        pos += 2;

        //Frequency[kHz]
        frequency = ByteUtils.fourByteArrToUint(data, pos);
        // Signal info takes 2 bytes and frequency 4, so the frequency label starts 6 bytes after
        // the end of the station type text.
        pos += 4;

        //Frequency_label
        text = ByteUtils.getText(pos, data);
        frequencyLabel = text.text;
        pos += ByteUtils.textHeaderSize() + text.length;

        //ENS_short_name
        text = ByteUtils.getText(pos, data);
        ensembleShortName = text.text;
        pos += ByteUtils.textHeaderSize() + text.length;

        //ENS_long_name
        text = ByteUtils.getText(pos, data);
        ensembleLongName = text.text;
        pos += ByteUtils.textHeaderSize() + text.length;

        //STN_short_name
        text = ByteUtils.getText(pos, data);
        stationShortName = text.text;
        pos += ByteUtils.textHeaderSize() + text.length;

        //STN_long_name
        text = ByteUtils.getText(pos, data);
        stationLongName = text.text;
        pos += ByteUtils.textHeaderSize() + text.length;

        //CMP_short_name
        text = ByteUtils.getText(pos, data);
        componentShortName = text.text;
        pos += ByteUtils.textHeaderSize() + text.length;

        //CMP_long_name
        text = ByteUtils.getText(pos, data);
        componentLongName = text.text;
        pos += ByteUtils.textHeaderSize() + text.length;

        //Radio Text
        text = ByteUtils.getText(pos, data);
        radioText = text.text;
        pos += ByteUtils.textHeaderSize() + text.length;

        //Artist
        text = ByteUtils.getText(pos, data);
        artist = text.text;
        pos += ByteUtils.textHeaderSize() + text.length;

        //Title
        text = ByteUtils.getText(pos, data);
        // Title is the last field, so pos is not advanced, and any bytes after it are ignored.
        title = text.text;
    }

    @Override
    public String toString() {
        String result = "";
        result += "ENS_id=" + ensembleId + "\n";
        result += "SRV_id=" + serviceId + "\n";
        result += "CMP_id=" + componentId + "\n";
        result += "Station_type=" + stationType + "\n";

        result += "Signal_information=";
        // Only codes 0 to 3 append a label. Any other value appends nothing, not even the newline,
        // so the Frequency entry follows on the same line.
        switch (signalInfo) {
            case 0:
                result += "EDABSIGNAL_OK\n";
                break;
            case 1:
                result += "EDABSIGNAL_DAB_LINK\n";
                break;
            case 2:
                result += "EDABSIGNAL_FM_LINK\n";
                break;
            case 3:
                result += "EDABSIGNAL_LOST\n";
                break;
        }

        result += "Frequency[kHz]=" + frequency + "\n";
        result += "Frequency_label=" + frequencyLabel + "\n";
        result += "ENS_short_name=" + ensembleShortName + "\n";
        result += "ENS_long_name=" + ensembleLongName + "\n";
        result += "STN_short_name=" + stationShortName + "\n";
        result += "STN_long_name=" + stationLongName + "\n";
        result += "CMP_short_name=" + componentShortName + "\n";
        result += "CMP_long_name=" + componentLongName + "\n";
        result += "Radio_text=" + radioText + "\n";
        result += "Artist=" + artist + "\n";
        result += "Title=" + title + "\n";

        return result;
    }
}
