package com.dralelix.sdk.core;

/**
* objects that implement this class must be able to encrypt and decrypt
* byte arrays to enforce security and privacy of information that may be
* confidential.
*/
interface Crypter
{
	// ===========================================================
	// Methods
	// ===========================================================

	/**
	* Encrypt a byte array
	* 
	* @param bytes the byte array to encrypt
	* @return the encrypted byte array
	*/
	byte[] encrypt(byte[] bytes);

	/**
	* Decrypt a byte array
	* 
	* @param bytes the byte array to decrypt
	* @return the decrypted byte array
	*/
	byte[] decrypt(byte[] bytes);

	// ===========================================================
	// Getter and Setter methods
	// ===========================================================

	/**
	* @return the length of a block (in byte) managed by the encryption
	*         and decrytpion methods. This is protocol-level information
	*         used by packet creating/parsing methods in ProtocolParser
	*         and basically should never be used outside ProtocolParser.
	*/
	int getBlockSize();
}
