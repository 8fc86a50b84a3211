package com.dralelix.sdk.core;

/**
 * No encryption: the link before (or without) a handshake. Packets built with it carry no
 * encryption flag.
 */
class PassthroughCipher implements Crypter {
    @Override
    public byte[] encrypt(byte[] bytes) {
        return bytes;
    }

    @Override
    public byte[] decrypt(byte[] bytes) {
        return bytes;
    }

    @Override
    public int getBlockSize() {
        return 1;
    }
}
