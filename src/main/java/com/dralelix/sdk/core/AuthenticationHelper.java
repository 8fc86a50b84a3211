package com.dralelix.sdk.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Vector;

/**
 * The link handshake, both transports alike:
 * <ol>
 * <li>the unit sends a challenge of 128 (or more) bytes; only the first 128 count;</li>
 * <li>the app answers SHA-256("DQ-RESPONSE" + challenge), 32 bytes, and from then on encrypts
 * with AES key = SHA-256("DQ-KEY" + challenge)[0..16] and IV = SHA-256("DQ-IV" + challenge)[0..16];</li>
 * <li>the unit, having checked the response, sends a 16-byte ack: the IV encrypted with that key
 * and IV. The unit counts as connected once the ack decrypts to the IV.</li>
 * </ol>
 */
class AuthenticationHelper {
    static final int CHALLENGE_LENGTH = 128;
    static final int ACK_LENGTH = 16;

    /**
     * @return [response, key, iv] for a challenge of at least 128 bytes, else null
     */
    static Vector<byte[]> computeAuthResponse(byte[] challenge) {
        if (challenge == null || challenge.length < CHALLENGE_LENGTH) {
            return null;
        }
        byte[] c = Arrays.copyOf(challenge, CHALLENGE_LENGTH);
        Vector<byte[]> result = new Vector<>(3);
        result.add(digest("DQ-RESPONSE", c));
        result.add(Arrays.copyOf(digest("DQ-KEY", c), 16));
        result.add(Arrays.copyOf(digest("DQ-IV", c), 16));
        return result;
    }

    /**
     * @return true if the ack is the IV of the agreed cipher, encrypted with it
     */
    static boolean verifyAuthAck(byte[] ack, Crypter cipher) {
        if (ack == null || ack.length < ACK_LENGTH || !(cipher instanceof AesCipher)) {
            return false;
        }
        byte[] plain = cipher.decrypt(Arrays.copyOf(ack, ACK_LENGTH));
        return plain != null && MessageDigest.isEqual(plain, ((AesCipher) cipher).ivBytes);
    }

    private static byte[] digest(String label, byte[] challenge) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(label.getBytes(StandardCharsets.US_ASCII));
            return sha.digest(challenge);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
