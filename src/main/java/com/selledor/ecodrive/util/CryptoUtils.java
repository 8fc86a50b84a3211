/*
 * Encrypts and decrypts strings and doubles for one of two stores, picked by an int id that is
 * compared to internalDB, then externalDB. The transformation, algorithm, passwords and ids are
 * read once from EcodriveKeysHelper when the shared instance is built. encryptString hashes the
 * chosen password with SHA-256 to get key bytes. encrypt then puts a 4-byte length before the
 * plaintext, runs the cipher and returns upper-case hex. decryptString undoes this by parsing the
 * hex, running the cipher and reading back exactly the stored length. An id that matches neither
 * store returns "" without using the cipher.
 */
package com.selledor.ecodrive.util;

import android.content.Context;

import com.selledor.ecodrive.utils.EcodriveKeysHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {


    /**
     * Built on the first getInstance call; the Context passed then is the only one used, and later
     * Contexts are ignored.
     */
    private static CryptoUtils mInstance;
    private String internalPassword;
    private String externalPassword;
    /**
     * Checked before externalDB in both encryptString and decryptString, so if the two ids are
     * equal the internal password is the one used.
     */
    private int internalDB;
    private int externalDB;
    private String transformation;
    private String algorithm;

    private CryptoUtils(Context context) {
        internalPassword = EcodriveKeysHelper.getInstance(context).getCryptoStringParameter("internalPW");
        externalPassword = EcodriveKeysHelper.getInstance(context).getCryptoStringParameter("externalPW");
        transformation = EcodriveKeysHelper.getInstance(context).getCryptoStringParameter("transformation");
        algorithm = EcodriveKeysHelper.getInstance(context).getCryptoStringParameter("algorithm");
        internalDB = EcodriveKeysHelper.getInstance(context).getCryptoIntParameter("internalDB");
        externalDB = EcodriveKeysHelper.getInstance(context).getCryptoIntParameter("externalDB");
    }

    /**
     * Masks each byte to 0..255 and writes two digits, padding with '0' below 16; e.g. {0x0A,
     * 0xFF} gives "0AFF". Integer.toHexString gives lower case, hence toUpperCase at the end.
     */
    private String byteArrayToHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            final int v = bytes[i] & 0xFF;
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString().toUpperCase();
    }


    public static CryptoUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CryptoUtils(context);
        }
        return mInstance;
    }

    /**
     * Reads two characters per byte, so an odd trailing character is dropped; e.g. "0AFF" gives
     * {10, -1}. A non-hex pair throws NumberFormatException.
     */
    private byte[] hexStringToByteArray(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int index = i * 2;
            int v = Integer.parseInt(s.substring(index, index + 2), 16);
            b[i] = (byte) (v & 0xff);
        }
        return b;
    }

    // Despite the name, derives the key with SHA-256
    private byte[] md5(byte[] chiave) {
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("SHA-256");
            md.update(chiave);

            // A SHA-256 digest is 32 bytes, so every key built from a password is 32 bytes long.
            return md.digest();

        } catch (NoSuchAlgorithmException nsae) {
            // ignore
        }
        return null;
    }

    /**
     * Any failure, such as a wrong key, bad padding or data too short for the length prefix, comes
     * out as a RuntimeException.
     */
    public byte[] decrypt(byte[] crypted, byte[] chiave) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec key1 = new SecretKeySpec(chiave, 0, chiave.length, algorithm);
            cipher.init(Cipher.DECRYPT_MODE, key1);
            byte[] result = cipher.doFinal(crypted);

            ByteArrayInputStream bais = new ByteArrayInputStream(result);
            DataInputStream dis;
            dis = new DataInputStream(bais);
            // the plaintext is prefixed with its length
            int length = dis.readInt();

            // Sized from the prefix written by encrypt, so padding or extra bytes after the text
            // are dropped; a negative prefix throws, and that is wrapped below.
            byte[] resultTrimmed = new byte[length];

            dis.read(resultTrimmed, 0, length);

            return resultTrimmed;

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public double decryptDouble(String encryptedString, int database) {

        // For an unknown id this gets "", and Double.parseDouble("") throws NumberFormatException.
        String retVal = decryptString(encryptedString, database);
        return Double.parseDouble(retVal);
    }


    public String decryptString(String encryptedString, int database) {
        byte[] decoded = hexStringToByteArray(encryptedString);

        if (database == internalDB) {
            // new String and getBytes both use the platform default charset, so text only
            // round-trips when encryption and decryption share that default.
            return new String(decrypt(decoded, md5(internalPassword.getBytes())));
        } else if (database == externalDB) {
            return new String(decrypt(decoded, md5(externalPassword.getBytes())));
        }
        return "";
    }

    public String encrypt(byte[] str, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec keySpec = new SecretKeySpec(key, 0, key.length, algorithm); // algoritmo

            ByteArrayOutputStream baos = new ByteArrayOutputStream(); // outputStream as input to cipher
            DataOutputStream dos = new DataOutputStream(baos);

            // writeInt writes 4 big-endian bytes; e.g. "12.5" becomes 00 00 00 04 '1' '2' '.' '5'
            // before the cipher pads it.
            dos.writeInt(str.length);
            dos.write(str);

            cipher.init(Cipher.ENCRYPT_MODE, keySpec);

            byte[] results;

            results = cipher.doFinal(baos.toByteArray());

            return byteArrayToHexString(results);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public String encryptDouble(double nr, int database) {

        // Concatenation uses Double.toString, e.g. 12.5 gives "12.5", which decryptDouble parses
        // back to the same value.
        return encryptString("" + nr, database);
    }

    public String encryptString(String text, int database) {

        if (database == internalDB) {
            return encrypt(text.getBytes(), md5(internalPassword.getBytes()));
        } else if (database == externalDB) {
            return encrypt(text.getBytes(), md5(externalPassword.getBytes()));
        }
        return "";
    }

    /**
     * Callers pass these ids to the encrypt and decrypt methods to pick a store.
     */
    public int getExternalDB() {
        return externalDB;
    }

    public int getInternalDB() {
        return internalDB;
    }


}
