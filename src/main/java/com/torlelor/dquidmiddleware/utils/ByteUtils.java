package com.torlelor.dquidmiddleware.utils;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class ByteUtils {


    public static final int UINT32_LENGTH = 4;
    public static final int UINT16_LENGTH = 2;
    public static final int UINT8_LENGTH = 1;

    /**
     * Joins the signed decimal value of each byte with no separator, e.g. {1, -2, 30} gives
     * "1-230".
     */
    public static String byteArrayDescription(byte[] rawCommand) {
        String str = "";
        for(int i=0;i<rawCommand.length;i++){
            str += rawCommand[i];
        }
        return str;
    }

    public static int byteArrayToInt(byte[] b){
        // Reads the first 4 bytes as a little-endian int, e.g. {1, 0, 0, 0} gives 1. Fewer than 4
        // bytes throws BufferUnderflowException.
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get();
    }

    /**
     * Reurns a String from a byte array. The length is specified as a <pre>unsigned 16 bit integer</pre>
     * represented over the byte array
     * @param rawString  the raw bytes
     * @param pos the position from which to start reding the size of the string
     * @return  a {@link DecodedString} object containing the decoded string and byte length
     */
    public static DecodedString byteToDecodedString(byte[] rawString,int pos) {
        String str = "";
        // The length prefix is little-endian and counts bytes, not characters. The text starts at
        // pos + 2, and the returned length leaves out the 2-byte header.
        int stringLength = byteToUint16(rawString, pos);
        byte tempStrArr[] = new byte[stringLength];
        for(int i = 0; i< stringLength; i++){
            tempStrArr[i] = rawString[pos + 2 + i];
        }
        Charset utf8 = Charset.forName("UTF-8");
        str = new String(tempStrArr, utf8);

        return new DecodedString(stringLength, str);
    }

    /**
     * Converts the unsigned int represented by the 2 bytes starting from pos into an <code>int</code>
     * @param pos position from which to start
     */
    public static int byteToUint16(byte[] buffer,int pos){
        byte[] tmpArr = new byte[UINT16_LENGTH];
        System.arraycopy(buffer, pos, tmpArr, 0, UINT16_LENGTH);
        // The masks undo sign extension of the bytes, e.g. {0x34, 0x12} gives 0x1234 and {0xFF,
        // 0xFF} gives 65535.
        return (0xFF00&(tmpArr[1]<<8)) | (0xFF&tmpArr[0]);
    }

    /**
     * Converts the unsigned int value represented by the 4 bytes starting from pos into a <code>long</code>
     * @param pos position from which to start
     */
    public static long byteToUint32(byte[] buffer,int pos){
        byte[] tmpArr = new byte[4];
        System.arraycopy(buffer, pos, tmpArr, 0, 4);
        // Little-endian, so byte 0 is least significant: {1, 0, 0, 0} gives 1.
        int toBeReturned = (0xFFFFFF00 & (int)tmpArr[3] << 24)| (0xFF0000 & (int)tmpArr[2] << 16)| (0xFF00 & (int)tmpArr[1] << 8) | (0xFF & (int)tmpArr[0]);
        return toBeReturned & 0xFFFFFFFFL;
    }

    /**
     * Converts a 4 bytes array representing an unsigned int into an <code>int</code>
     */
    public static int fourByteArrToUint(byte[] result){
        int sum = 0;
        // Big-endian, so byte 0 is most significant: {0, 0, 1, 0} gives 256.
        sum = (0xFFFFFF00&(result[0] <<24))|(0xFF0000&(result[1] << 16))| (0xFF00&(result[2] << 8))|(0xFF&(result[3]));
        return sum;
    }

    /**
     * Converts a 4 bytes array representing a signed int into an <code>int</code>
     */
    public static int fourBytesArrayToInt(byte[] result){
        int sum = 0;
        sum = (0xFFFFFF00&(result[0] <<24))|(0xFF0000&(result[1] << 16))|
                (0xFF00&(result[2] << 8))|(0xFF&(result[3]));
        return sum;
    }

    /**
     * Rejects null and negative arguments. A range past the end of the array makes arraycopy
     * throw. Size 0 returns an empty array.
     */
    public static byte[] getPartOfByteArray(byte[] serialisedArray, int start, int size) {
        if (serialisedArray == null)
            throw new NullPointerException();
        if (start < 0) {
            throw new NumberFormatException();
        }
        if (size < 0) {
            throw new NumberFormatException();
        }

        byte[] result = new byte[size];
        System.arraycopy(serialisedArray, start, result, 0, size);

        return result;
    }

    /**
     * Computes the need array size to store a string, specified as a <pre>unsigned 16 bit integer</pre>
     */
    public static int getSizeOfByteString(String s) {
        // Counts chars rather than encoded bytes, which matches stringToByteArray's one byte per
        // char.
        return s.length() + textHeaderSize();
    }

    public static int textHeaderSize() {
        return ByteUtils.UINT16_LENGTH;
    }


    /**
     * Same as {@link #byteToDecodedString(byte[], int) byteToDecodedString} but reads the size of the string
     * as a big endian value
     * @param pos the position from which to start reading the size of the string
     * @param payload the payload
     */
    public static DecodedString getText(int pos, byte[] payload) {
            String toBeReturned = "";
            byte[] tmpArr = new byte[UINT16_LENGTH];
            System.arraycopy(payload, pos, tmpArr, 0, UINT16_LENGTH);
            // Unlike byteToDecodedString, the length here is big-endian: {0x00, 0x05} means 5
            // bytes of text starting at pos + 2.
            int sizeOfText = twoByteArrToUint(tmpArr);
            byte[] textStream = new byte[sizeOfText];
            for(int i=0;i<sizeOfText;i++) {
                textStream[i] = payload[ i + pos + tmpArr.length];
            }
            Charset utf8 = Charset.forName("UTF-8");
            toBeReturned = new String(textStream, utf8);
        return new DecodedString(sizeOfText, toBeReturned);
    }


    /**
     * Switches the order of the byte in an <code>int</code>.
     * <pre>i.e. 0x11223344 --> 0x44332211</pre>
     */
    public static int little2big(int chunk){
        // Applying this twice gives back the original value.
        return Integer.reverseBytes(chunk);
    }


    /**
     * Converts a String into a <code>byte</code> array, using length specified as a <pre>unsigned 16 bit integer</pre>
     * @param string src string
     * @return byte[] string in byte[]
     */
    public static byte[] stringToByteArray(String string) {
        // Null is encoded like the empty string, as {0, 0}.
        if(string == null)
            string = "";
        int tempSize =  ByteUtils.UINT16_LENGTH + string.length();
        // The length header is big-endian, e.g. "abc" gives {0, 3, 'a', 'b', 'c'}.
        byte[] tempSizeArr = ByteUtils.intToTwoBytesArray(string.length());
        byte[] byteRep = new byte[tempSize];
        byteRep[0] = tempSizeArr[0];
        byteRep[1] = tempSizeArr[1];
        char[] tempCharArr = string.toCharArray();
        for(int i=0;i<tempCharArr.length;i++){
            // Each char keeps only its low 8 bits.
            byteRep[ByteUtils.UINT16_LENGTH + i] = (byte)tempCharArr[i];
        }
        return byteRep;
    }

    public static byte[] stringToByteString(String stringValue, int size) {
        if(stringValue==null)
            return null;
        // Size 0 means the whole string is kept. The size includes the 2-byte header, so size 6
        // with "hello!" leaves room for 4 characters of text.
        if (size == 0)
            size = textHeaderSize() + stringValue.getBytes().length;
        size -=textHeaderSize();

        //Discard the characters from "size" position to last
        String truncatedValue = stringValue;
        if(stringValue.length()>size)
            truncatedValue = stringValue.substring(0, size);

        //Convert the length to bytes.
        byte[] sizeOfString = intToTwoBytesArray(Math.min(truncatedValue.getBytes().length, size));

        //Convert the actual text to bytes.
        byte[] actualStringInBytes = truncatedValue.getBytes();
        byte[] message = new byte[size+textHeaderSize()];
        System.arraycopy(sizeOfString, 0, message, 0, sizeOfString.length);
        System.arraycopy(actualStringInBytes, 0, message, UINT16_LENGTH, Math.min(actualStringInBytes.length, size));

        //Requirements:
        // • The array should contain(size +2) positions.
        // • First two positions will hold the length of the text.
        // • remaining will hold the text.

        return message;
    }



    /**
     * Converts a 2 bytes array into an <code>int</code>
     * @param result base 2 big endian
     */
    public static int twoByteArrToInt(byte[] result) {

        int sum = 0;
        sum = (255 & result[0])<<8;
        sum += 255&(result[1]);
        sum = sum & 0x7fff;
        return sum;
    }

    /**
     * Converts a 2 bytes array into an <code>int</code>
     * @param result base 2 big endian
     */
    public static int twoByteArrToSignedInt(byte[] result) {
        // Reads two's complement of any length, e.g. {0xFF, 0xFE} gives -2.
        return new BigInteger(result).intValue();
    }


    /**
     * Converts a 2 bytes array into an <code>int</code>
     * @param result base 2 big endian
     */
    public static int twoByteArrToUint(byte[] result) {
        int sum = 0;
        // Big-endian and unsigned, e.g. {0x12, 0x34} gives 0x1234 and {0xFF, 0xFF} gives 65535.
        sum = (0xFF00&(result[0] <<8))|(0x00FF&(result[1]));
        sum &= 0x0000ffff;
        return sum;
    }

    /**
     * Converts a 4 bytes array into an <code>int</code>
     * @param result base 2 big endian
     */
    public static int fourByteArrToUint(byte[] result, int pos) {
        byte[] tmpArr = new byte[UINT32_LENGTH];
        System.arraycopy(result, pos, tmpArr, 0, UINT32_LENGTH);
        return fourByteArrToUint(tmpArr);
    }

    /**
     * Converts a 2 bytes array into an <code>int</code>
     * @param result base 2 big endian
     */
    public static int twoByteArrToUint(byte[] result, int pos) {
        byte[] tmpArr = new byte[UINT16_LENGTH];
        System.arraycopy(result, pos, tmpArr, 0, UINT16_LENGTH);
        return twoByteArrToUint(tmpArr);
    }

    /**
     * Converts an <code>int</code> into a <code>byte</code>
     */
    public static byte intToByte(int value){
        // Keeps only the low 8 bits, e.g. 300 gives 44.
        return (byte)(value&0xff);
    }

    /**
     * Converts an <code>int</code> into a 4 bytes array
     */
    public static byte[] intToFourBytesArray(int value) {
        // Big-endian, e.g. 0x01020304 gives {1, 2, 3, 4}.
        byte[] tempArr = new byte[UINT32_LENGTH];
        tempArr[3] = (byte)(value&0xff);
        tempArr[2] = (byte)((value >> 8)&0xff);
        tempArr[1] = (byte)((value >> 16)&0xff);
        tempArr[0] = (byte)((value >> 24)&0xff);
        return tempArr;
    }

    /**
     * Converts an <code>int</code> into a 2 bytes array
     */
    public static byte[] intToTwoBytesArray(int value) {
        // Only the low 16 bits are kept, big-endian, e.g. 0x12345 gives {0x23, 0x45}.
        byte[] tempArr = new byte[UINT16_LENGTH];
        tempArr[1] = (byte)(value&0xff);
        tempArr[0] = (byte)((value >> 8)&0xff);
        return tempArr;
    }

}
