package com.dralelix.sdk.utils;

import java.util.Collection;
import java.util.Vector;

import org.apache.commons.lang3.ArrayUtils;

/**
 * It is a collection of utility methods related with Java bytes operations.
 */
public class ByteUtils {

    /**
     * Returns the first strsize bytes of value.
     *
     * @return the first bytes of value, or <code>null</code> if value is not longer than strsize.
     */
    public static Vector<Byte> getFirstBytes(Collection<? extends Byte> value, int strsize) {
        // A null from the array overload is passed on unchanged, so the length rule there applies
        // here too.
        byte[] bytes = ByteUtils.getFirstBytes(getPrimitiveArray(value), strsize);
        if (bytes == null) return null;
        Vector<Byte> resultbytes = new Vector<Byte>(bytes.length);
        for (byte b : bytes) resultbytes.add(b);
        return resultbytes;
    }

    /**
     * Returns the first strsize bytes of value. READ that if the array length is less than or equal to strsize, then <code>null</code> will be returned.
     *
     * @return the first bytes of value.
     */
    public static byte[] getFirstBytes(byte[] value, int strsize) {
        // The input must be strictly longer than strsize: for a length-4 array, strsize 4 gives
        // null and strsize 3 gives the first 3 bytes. An empty input gives null for any strsize of
        // 0 or more.
        if (value.length <= strsize) return null;

        byte[] bytes = new byte[strsize];

        for (int i = 0; i < strsize; i++) {
            bytes[i] = value[i];
        }

        return bytes;
    }

    /**
     * Returns the last strsize bytes of value.
     *
     * @return the last bytes of value, or <code>null</code> if value is not longer than strsize.
     */
    public static Vector<Byte> getLastBytes(Collection<? extends Byte> value, int strsize) {
        byte[] bytes = ByteUtils.getLastBytes(getPrimitiveArray(value), strsize);
        if (bytes == null) return null;
        Vector<Byte> resultbytes = new Vector<Byte>(bytes.length);
        for (byte b : bytes) resultbytes.add(b);
        return resultbytes;
    }

    /**
     * Returns the last strsize bytes of value. READ that if the array length is less than or equal to strsize, then <code>null</code> will be returned.
     *
     * @return the last bytes of value.
     */
    public static byte[] getLastBytes(byte[] value, int strsize) {
        if (value.length <= strsize) return null;

        byte[] bytes = new byte[strsize];

        // Offset of the first kept byte: for length 6 and strsize 2, pos is 4, so indices 4 and 5
        // are copied.
        int pos = value.length - strsize;

        for (int i = 0; i < strsize; i++) {
            bytes[i] = value[i + pos];
        }

        return bytes;
    }


    /**
     * Converts a value from a double representation into long/integer reversing the list of bits.
     *
     * @return the value truncated to a long with its bits reversed.
     */
    public static long reverseBits(double value) {
        // The cast truncates toward zero, so 3.9 becomes 3 before its bits are reversed.
        return reverseBits((long) value);
    }

    /**
     * Converts a value from a double representation into long/integer with a defined number of bits reversing the list of bits.
     *
     * @return the value truncated to a long with its lowest bits reversed.
     */
    public static long reverseBits(double value, int bits) {
        return reverseBits((long) value, bits);
    }

    /**
     * Converts a value from a long/integer representation into long/integer reversing the list of bits.
     *
     * @return the value with its bits reversed.
     */
    public static long reverseBits(long value) {
        // The number of bits is the log2 of the n. Then we add +1 as in binary can be required +1 bit position to represent the number.
        int bits = (int) Math.floor(Math.log(value) / Math.log(2)) + 1;
        // The width comes from the highest set bit: 6 (110) gives floor(2.58) + 1 = 3 bits, and
        // the result is 011 = 3. For 0 the width is hugely negative, the loop never runs and 0 is
        // returned.
        return reverseBits(value, bits);
    }

    /**
     * Converts a value from a long/integer representation into long/integer with a defined number of bits reversing the list of bits.
     *
     * @return the value with its lowest bits reversed.
     */
    public static long reverseBits(long value, int bits) {
        // Init the value to be returned.
        long res = 0;
        // Go through the bit list and construct the answer.
        for (int i = 0; i < bits; i++) {
            // (1<<i) & value :: To know the bit value.
            // >>i :: Moving to the right to get the value.
            // <<(bits-1-i) :: Moving to the left to place the reversed bit.
            // | ::  Merge all together.
            res |= (((1L << i) & value) >> i) << (bits - 1 - i);
        }

        // Only the lowest bits positions are read and higher bits are dropped: value 13 (1101)
        // with bits 4 gives 1011 = 11.
        return res;
    }

    /**
     * Fills a byte array with filler bytes up to a desired size, before or after the existing bytes.
     *
     * @return A byte array filled with given value in "filler" parameter until size "size"
     */
    public static Vector<Byte> fillToSize(Collection<? extends Byte> value, int size, Byte filler, boolean before) {
        // The Collection is always turned into a new array, so the result is a new Vector even
        // when no padding is needed.
        byte[] bytes = ByteUtils.fillToSize(getPrimitiveArray(value), size, filler, before);
        if (bytes == null) return null;
        Vector<Byte> resultbytes = new Vector<Byte>(bytes.length);
        for (byte b : bytes) resultbytes.add(b);
        return resultbytes;
    }

    /**
     * Fills a byte array with filler bytes up to a desired size, before or after the existing bytes. READ that if the array is greater than size, then <code>null</code> will be returned, and if it is equal the same array is returned.
     *
     * @return A byte array filled with given value in "filler" parameter until size "size"
     */
    public static byte[] fillToSize(byte[] value, int size, Byte filler, boolean before) {
        if (value.length > size) return null;
        // Equal length returns the same array instance rather than a copy, so writes to the result
        // also change the input.
        if (value.length == size) return value;

        byte[] newvalue = new byte[size];

        // Number of filler bytes: value [a, b] with size 5 gives [f, f, f, a, b] when before is
        // set and [a, b, f, f, f] otherwise.
        int pos = size - value.length;

        if (before) {
            for (int i = 0; i < size; i++) {
                // filler is unboxed here and below, so a null filler throws NullPointerException
                // whenever padding is needed.
                if (i < pos) newvalue[i] = filler;
                else {
                    newvalue[i] = value[i - pos];
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                if (i < value.length) newvalue[i] = value[i];
                else {
                    newvalue[i] = filler;
                }
            }

        }

        return newvalue;
    }

    /**
     * Transforms a dynamic list into a primitive array of bytes.
     *
     * @param value Collection of bytes.
     * @return The byte[] representation. Consider that the input value is not returned as it is but the primitive structure.
     */
    public static byte[] getPrimitiveArray(Collection<? extends Byte> value) {
        // A null collection or a null element throws NullPointerException. An empty collection
        // gives an empty array.
        return ArrayUtils.toPrimitive(value.toArray(new Byte[0]));
    }
}
