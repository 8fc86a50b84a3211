package com.dralelix.sdk.utils;

import java.util.Collection;

/**
 * StringUtils class is a class that offers static methods for String operations.
 */
public class StringUtils {

    // Char array of valid hex characters.
    protected final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Transforms a sequence of bytes into a hexadecimal representation of it.
     *
     * @return the value written in hexadecimal
     */
    public static String bytesToHex(Collection<? extends Byte> value) {
        // Converts through ByteUtils.getPrimitiveArray, so null elements throw before any hex is
        // produced.
        return bytesToHex(ByteUtils.getPrimitiveArray(value));
    }

    /**
     * Transforms a sequence of bytes into a hexadecimal representation of it.
     *
     * @return the value written in hexadecimal
     */
    public static String bytesToHex(byte[] value) {
        // Two characters per byte. The "& 0xFF" below stops sign extension so both nibbles index
        // 0..15: {0x0A, (byte) 0xFF} gives "0AFF", and an empty array gives "".
        char[] chars = new char[value.length * 2];

        // Loop through the value bytes.
        for (int j = 0; j < value.length; j++) {
            // Get the decimal value of the byte.
            int v = value[j] & 0xFF;
            // Assign the correct hexadecimal character to the j*2 position.
            chars[j * 2] = HEX_CHARS[v >>> 4];
            // Assign the correct hexadecimal character to the j*2+1 position.
            chars[j * 2 + 1] = HEX_CHARS[v & 0x0F];
        }

        // Return the chars array in String format.
        return new String(chars);
    }
}
