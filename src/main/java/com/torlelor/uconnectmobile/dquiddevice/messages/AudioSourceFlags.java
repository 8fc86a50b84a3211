/*
 * Decodes a four-byte field into a bit set of audio sources, read once in the constructor into
 * sourceBits. hasSource answers a yes/no query for one source number, and toString lists the label
 * of every set bit. Both methods only read sourceBits, so their answers follow any later direct
 * write to that public field.
 */
package com.torlelor.uconnectmobile.dquiddevice.messages;

import com.torlelor.dquidmiddleware.utils.ByteUtils;

public class AudioSourceFlags {
    /**
     * Bit n set means source n is present, so source 1 uses mask 0x2 and source 18 uses mask
     * 0x40000; bit 0 is only reported by toString, as AS_NONE.
     */
    public int sourceBits = 0;

    public AudioSourceFlags(byte[] data) {
        sourceBits = ByteUtils.fourByteArrToUint(data);
    }

    // source n is checked against bit n; unknown sources count as present
    public boolean hasSource(int source) {
        // Starting at true is what makes any number outside 1 to 18 report present, including 0,
        // negative values and 19 or more; none of them is tested against a bit.
        boolean result = true;
        switch (source) {
            case 1:
                // Each case tests mask 1 << source, e.g. sourceBits 0x24 (bits 2 and 5) gives true
                // for sources 2 and 5 and false for source 3.
                result = (sourceBits & 0x2) == 0x2;
                break;
            case 2:
                result = (sourceBits & 0x4) == 0x4;
                break;
            case 3:
                result = (sourceBits & 0x8) == 0x8;
                break;
            case 4:
                result = (sourceBits & 0x10) == 0x10;
                break;
            case 5:
                result = (sourceBits & 0x20) == 0x20;
                break;
            case 6:
                result = (sourceBits & 0x40) == 0x40;
                break;
            case 7:
                result = (sourceBits & 0x80) == 0x80;
                break;
            case 8:
                result = (sourceBits & 0x100) == 0x100;
                break;
            case 9:
                result = (sourceBits & 0x200) == 0x200;
                break;
            case 10:
                result = (sourceBits & 0x400) == 0x400;
                break;
            case 11:
                result = (sourceBits & 0x800) == 0x800;
                break;
            case 12:
                result = (sourceBits & 0x1000) == 0x1000;
                break;
            case 13:
                result = (sourceBits & 0x2000) == 0x2000;
                break;
            case 14:
                result = (sourceBits & 0x4000) == 0x4000;
                break;
            case 15:
                result = (sourceBits & 0x8000) == 0x8000;
                break;
            case 16:
                result = (sourceBits & 0x10000) == 0x10000;
                break;
            case 17:
                result = (sourceBits & 0x20000) == 0x20000;
                break;
            case 18:
                result = (sourceBits & 0x40000) == 0x40000;
                break;
        }
        return result;
    }

    @Override
    public String toString() {
        // Labels are appended in ascending bit order, each with a trailing space; sourceBits 0
        // gives an empty string and 0x24 gives "AS_FM AS_CD ".
        String result = "";
        if ((sourceBits & 0x1) == 0x1) result += "AS_NONE ";
        if ((sourceBits & 0x2) == 0x2) result += "AS_AM ";
        if ((sourceBits & 0x4) == 0x4) result += "AS_FM ";
        if ((sourceBits & 0x8) == 0x8) result += "AS_DAB ";
        if ((sourceBits & 0x10) == 0x10) result += "AS_XM ";
        if ((sourceBits & 0x20) == 0x20) result += "AS_CD ";
        if ((sourceBits & 0x40) == 0x40) result += "AS_USB ";
        if ((sourceBits & 0x80) == 0x80) result += "AS_IPOD ";
        if ((sourceBits & 0x100) == 0x100) result += "AS_SD ";
        if ((sourceBits & 0x200) == 0x200) result += "AS_A2DP ";
        if ((sourceBits & 0x400) == 0x400) result += "AS_AUX ";
        if ((sourceBits & 0x800) == 0x800) result += "AS_TA ";
        if ((sourceBits & 0x1000) == 0x1000) result += "AS_HFP ";
        if ((sourceBits & 0x2000) == 0x2000) result += "AS_VOICE ";
        if ((sourceBits & 0x4000) == 0x4000) result += "AS_DATA_CD ";
        if ((sourceBits & 0x8000) == 0x8000) result += "AS_RINGER ";
        if ((sourceBits & 0x10000) == 0x10000) result += "AS_PTY ";
        if ((sourceBits & 0x20000) == 0x20000) result += "AS_DAB_TA ";
        if ((sourceBits & 0x40000) == 0x40000) result += "AS_COUNT ";
        // Bits 19 to 31 have no named source and are labelled by their index, so every set bit of
        // the 32 appears in the output.
        if ((sourceBits & 0x80000) == 0x80000) result += "UNKOWN_19 ";
        if ((sourceBits & 0x100000) == 0x100000) result += "UNKOWN_20 ";
        if ((sourceBits & 0x200000) == 0x200000) result += "UNKOWN_21 ";
        if ((sourceBits & 0x400000) == 0x400000) result += "UNKOWN_22 ";
        if ((sourceBits & 0x800000) == 0x800000) result += "UNKOWN_23 ";
        if ((sourceBits & 0x1000000) == 0x1000000) result += "UNKOWN_24 ";
        if ((sourceBits & 0x2000000) == 0x2000000) result += "UNKOWN_25 ";
        if ((sourceBits & 0x4000000) == 0x4000000) result += "UNKOWN_26 ";
        if ((sourceBits & 0x8000000) == 0x8000000) result += "UNKOWN_27 ";
        if ((sourceBits & 0x10000000) == 0x10000000) result += "UNKOWN_28 ";
        if ((sourceBits & 0x20000000) == 0x20000000) result += "UNKOWN_29 ";
        if ((sourceBits & 0x40000000) == 0x40000000) result += "UNKOWN_30 ";
        if ((sourceBits & 0x80000000) == 0x80000000) result += "UNKOWN_31 ";

        return result;
    }
}
