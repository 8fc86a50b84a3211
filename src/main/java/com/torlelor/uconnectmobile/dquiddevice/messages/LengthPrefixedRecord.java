package com.torlelor.uconnectmobile.dquiddevice.messages;

/**
 * Record whose length is specified in the first 2 bytes.
 */
public class LengthPrefixedRecord extends LengthPrefixedBlock {
    /**
     * Adds nothing to LengthPrefixedBlock; the parent reads the length.
     */
    public LengthPrefixedRecord(byte[] data) {
        super(data);
    }
}
