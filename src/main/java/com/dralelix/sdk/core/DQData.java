package com.dralelix.sdk.core;

import com.dralelix.sdk.utils.DQLog;
import com.dralelix.sdk.utils.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * A data item sent to and/or from a DQObject
 */
public class DQData
{
    /**
     * Each constructor computes all four representations once from one input. Later reads never
     * convert again.
     */
    private String  stringValue;
    private byte[]  rawValue;
    private double  doubleValue;
    private boolean  boolValue;
    private long    timestamp;

    /**
     * Helper Method to convert a Double to a String
     */
    static String doubleToString(Double doubleValue)
    {
        return doubleValue != null ? doubleValue + "" : null; //$NON-NLS-1$
    }

    /**
     * Helper Method to convert a long to a raw data byte[]
     */
    static byte[] longToBytes(long x)
    {
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE/8);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putLong(x);
        return buffer.array();
    }

    /**
     * Helper Method to convert a String to a raw data byte[]
     */
    static byte[] stringToBytes(String stringValue)
    {
        return stringValue != null ? stringValue.getBytes() : null;
    }

    /**
     * Helper Method to convert a String to a Double
     */
    static double stringToDouble(String stringValue)
    {
        double doubleValue = 0.0;

        if (stringValue != null)
        {
            try
            {
                doubleValue = Double.parseDouble(stringValue);
            }
            catch (NumberFormatException e)
            {
                DQLog.d("DQData", "Cannot parse string \"{}\" as double", stringValue); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        return doubleValue;
    }

    static String boolToString(boolean v) {
        return v ? "True" : "False"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    static double boolToDouble(boolean v) {
        return v ? 1.0 : 0.0;
    }

    /**
     * True is stored as 0xFF, not 0x01.
     */
    static byte[] boolToBytes(boolean v) {
        byte[] data = new byte[1];
        data[0] = v ? (byte)0xFF : (byte)0x00;
        return data;
    }

    /**
     * False only for null, "no" or "false" in any case, or exactly "0". Anything else, such as
     * "0.0" or "off", is true.
     */
    static boolean stringToBool(String v) {
        if (v == null
                || v.toLowerCase().equals("no")
                || v.toLowerCase().equals("false")
                || v.equals("0")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            return false;
        } else {
            return true;
        }
    }

    static boolean doubleToBool(double v) {
        return v != 0;
    }

    static boolean bytesToBool(byte[] v) {
        if (bytesToLong(v) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getBoolValue() {
        return boolValue;
    }

    /**
     * Respresents and sets the value of this data item as arguments
     */
    public DQData(boolean v) {
        this.stringValue = boolToString(v);
        this.rawValue = boolToBytes(v);
        this.doubleValue = boolToDouble(v);
        this.boolValue = v;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Respresents and sets the value of this data item as arguments
     */
    public DQData(double doubleValue) {
        // The string comes from Double concatenation, so 3.0 becomes "3.0".
        this.stringValue = doubleToString(doubleValue);
        // Raw bytes hold the value truncated to a long. For example, 3.9 is stored as 3.
        this.rawValue    = longToBytes((long)doubleValue);
        this.doubleValue = doubleValue;
        this.boolValue   = doubleToBool(doubleValue);
        this.timestamp   = System.currentTimeMillis();
    }

    /**
     * Respresents and sets the value of this data item as arguments
     */
    public DQData(String stringValue) {
        // A null string is accepted: raw value null, double 0.0, bool false.
        this.stringValue = stringValue;
        this.rawValue    = stringToBytes(stringValue);
        this.doubleValue = stringToDouble(stringValue);
        this.boolValue   = stringToBool(stringValue);
        this.timestamp   = System.currentTimeMillis();
    }

    static String bytesToHexString(byte[] rawValue)
    {
        return StringUtils.bytesToHex(rawValue);
    }

    /**
     * Reads big-endian and left-pads with zeros, so {0x01, 0x02} gives 0x0102 = 258. Input longer
     * than eight bytes returns 0.
     */
    static long bytesToLong(byte[] b) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE/8);
        if(b.length > (Long.SIZE/8)) {
            return 0;
        }
        byte[] filler = new byte[(Long.SIZE/8)-b.length];
        buffer.put(filler);
        buffer.put(b);
        ((Buffer) buffer).position(0);
        return buffer.getLong();
    }

    /**
     * Respresents and sets the value of this data item as arguments
     */
    public DQData(byte[] rawValue)
    {
        // Null throws at clone. Arrays over eight bytes get a doubleValue of 0.
        this.stringValue = bytesToHexString(rawValue);
        this.rawValue    = rawValue.clone();
        this.doubleValue = bytesToLong(rawValue);
        this.boolValue   = bytesToBool(rawValue);
        this.timestamp   = System.currentTimeMillis();
    }

    /**
     * Returns the value of this data item as a String
     */
    public String getStringValue()
    {
        return stringValue;
    }

    /**
     * Returns the value of this data item as a numerical value
     */
    public double getDoubleValue()
    {
        return doubleValue;
    }

    /**
     * Returns the value of this data item as a raw data byte[]
     */
    public byte[] getRawValue() {
        // Returns the stored array itself, so callers can change this item's raw value.
        return rawValue;
    }

    /**
     * Returns the timestamp of when this data item was created
     */
    public long getTimestamp()
    {
        return timestamp;
    }


    private DQData() {
        this.stringValue = null;
        this.rawValue = null;
        this.doubleValue = 0;
        this.boolValue = false;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Returns a hex string representation of this data item
     */
    public String toHexString() {
        return StringUtils.bytesToHex(rawValue);
    }

    public boolean equals(Object o)
    {
        // Check for type
        if (!(o instanceof DQData))
        {
            return false;
        }

        DQData other = (DQData)o;

        // Perform all property comparisons
        return doubleValue == other.doubleValue
                && (stringValue == null ? other.stringValue == null : stringValue.equals(other.stringValue))
                && Arrays.equals(rawValue, other.rawValue)
                && boolValue == other.boolValue;
    }

    /**
     * Shares the other item's raw array and keeps its original timestamp instead of taking a new
     * one.
     */
    public DQData(DQData other) {
        this.stringValue = other.getStringValue();
        this.rawValue = other.getRawValue();
        this.doubleValue = other.getDoubleValue();
        this.boolValue = other.getBoolValue();
        this.timestamp = other.getTimestamp();
    }

    public String toString() {
        return stringValue;
    }
}
