package com.dralelix.sdk.core;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode with the key and IV agreed in the link handshake. Each payload is
 * encrypted on its own, zero-padded to whole 16-byte blocks (the packet header keeps the real
 * length). Returns null when the data cannot be processed.
 */
class AesCipher implements Crypter {
    private static final int BLOCK_SIZE = 16;

    private final SecretKeySpec key;
    private final IvParameterSpec iv;
    final byte[] ivBytes;

    AesCipher(byte[] key, byte[] iv) {
        this.key = new SecretKeySpec(key, "AES");
        this.ivBytes = iv.clone();
        this.iv = new IvParameterSpec(this.ivBytes);
    }

    @Override
    public byte[] encrypt(byte[] bytes) {
        int padded = (bytes.length + BLOCK_SIZE - 1) / BLOCK_SIZE * BLOCK_SIZE;
        return run(Cipher.ENCRYPT_MODE, Arrays.copyOf(bytes, padded));
    }

    @Override
    public byte[] decrypt(byte[] bytes) {
        return bytes.length % BLOCK_SIZE == 0 ? run(Cipher.DECRYPT_MODE, bytes) : null;
    }

    private byte[] run(int mode, byte[] bytes) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, key, iv);
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getBlockSize() {
        return BLOCK_SIZE;
    }
}
