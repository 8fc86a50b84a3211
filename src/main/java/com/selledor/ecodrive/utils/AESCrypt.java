package com.selledor.ecodrive.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reader of the module's AES-encrypted assets (ecodrive/*.json.aes). Their key comes from the
 * native library native-lib, and neither the key, the library nor the encrypted assets are part
 * of this build: decrypting is not available here, and every job that needs it stops at this point.
 */
public class AESCrypt {

	public AESCrypt(String password) {
	}

	public void decrypt(long inLength, InputStream in, OutputStream out) throws IOException {
		throw new IOException("The encrypted eco:Drive assets and their key are not part of this build");
	}
}
