package com.dralelix.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import org.junit.Test;

public class AuthenticationHelperTest {

    @Test
    public void handshakeAcceptsOnlyTheAckOfTheAgreedKey() {
        byte[] challenge = new byte[128];
        new Random(1).nextBytes(challenge);
        Vector<byte[]> app = AuthenticationHelper.computeAuthResponse(challenge);
        assertEquals(32, app.get(0).length);
        AesCipher cipher = new AesCipher(app.get(1), app.get(2));

        // the unit derives the same key and IV from its challenge and acks with the IV encrypted
        Vector<byte[]> unit = AuthenticationHelper.computeAuthResponse(challenge.clone());
        assertArrayEquals(app.get(0), unit.get(0));
        byte[] ack = new AesCipher(unit.get(1), unit.get(2)).encrypt(unit.get(2));
        assertTrue(AuthenticationHelper.verifyAuthAck(ack, cipher));

        // failed handshakes: an ack made for another challenge, a garbled ack, no cipher, short challenge
        challenge[0]++;
        Vector<byte[]> other = AuthenticationHelper.computeAuthResponse(challenge);
        assertFalse(AuthenticationHelper.verifyAuthAck(new AesCipher(other.get(1), other.get(2)).encrypt(other.get(2)), cipher));
        ack[15] ^= 1;
        assertFalse(AuthenticationHelper.verifyAuthAck(ack, cipher));
        assertFalse(AuthenticationHelper.verifyAuthAck(ack, new PassthroughCipher()));
        assertNull(AuthenticationHelper.computeAuthResponse(new byte[127]));
    }
}
