package com.dralelix.sdk.core;

import android.util.SparseArray;

import com.dralelix.sdk.utils.ByteUtils;
import com.dralelix.sdk.utils.DQLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.ArrayUtils;

/**
* Dralelix protocol parser
* <p>
* Builds and parses DraleLixIO packets with the following layout:<br>
* <table border=1 style="text-align:center">
* <tr><td>index</td><td>0</td><td>1</td><td>2</td><td>3</td><td>4..n-1</td><td>n</td></tr>
* <tr><td>data</td><td><b>0xfe</b></td><td>0x50 | flags</td><td>len MSB</td><td>len LSB</td><td>payload</td><td>CS</td></tr>
* <tr><td>  </td><td>SOP</td><td colspan="3">HEADER</td><td>PAYLOAD (possibly encrypted)</td><td>CHECKSUM</td></tr>
* </table><br>
* The checksum is the sum of all the preceding bytes of the packet.
*<p>
* This class uses GNOCCA to split packets.
*/
class ProtocolParser
{
	/*
	================================================================================
	Constants
	================================================================================
	*/

	private static final byte SOP = (byte) 0xFE;
	/**
	 * Upper nibble of header byte 1; the lower nibble carries the mode flags.
	 */
	private static final byte PROTOCOL_VERSION = 0x50;

	private static final byte MODE_RESPONSE = 0x02;
	private static final byte MODE_USE_ENCRYPTION = 0x04;
	/**
	 * Zero, so a request is marked only by the absence of the publish bit.
	 */
	private static final byte MODE_REQUEST = 0x00;
	private static final byte MODE_PUBLISH = 0x01;

	private static final int MAX_SIZE = 65535;
	/**
	 * Longer data is written as a zero byte followed by a two-byte length; the decoder reads a
	 * zero in the one-byte slot as that marker.
	 */
	private static final int MAX_ONE_BYTE_PAYLOAD = 240;

	private static final byte ACK_MESSAGE_LEN = 5;
	private static final byte FRAME_HEADER_LEN = 4;
	private static final byte FRAME_FOOTER_LEN = 1;

	/*
	================================================================================
	Public and protected methods
	================================================================================
	*/

	/**
	* Builds the packet header, both for data and command packets
	* 
	* @param flags features part of the header mode byte controlling such as encryption,
	*              response, packet type
	* @param payloadLen the total size of all data payloads
	* @return A vector of bytes containing the header for a packet with specified features and size
	*/
	private static Vector<Byte> buildHeader(byte flags, short payloadLen)
	{
		// Only the low 16 bits are kept, so a total above 32767 that went negative as a short
		// still encodes correctly: 40000 becomes 0x9C, 0x40.
		byte payloadLenUpperByte = (byte)(payloadLen >> 8);
		byte payloadLenLowerByte = (byte)(payloadLen & 0xff);
		Vector<Byte> bytes = new Vector<>();
		bytes.add(SOP);
		// Flags must stay within the low nibble or they would alter the version bits checked by
		// skipToPacketStart and isPacketComplete.
		bytes.add((byte)(flags | PROTOCOL_VERSION));
		bytes.add(payloadLenUpperByte);
		bytes.add(payloadLenLowerByte);
		return bytes;
	}

	/**
	* Computes the checksum for a packet by adding up all the bytes but the last one
	* 
	* @param bytes the packet to compute checksum from
	* @return the checksum to be appended at the end of the packet
	*/
	private static byte computeChecksum(byte[] bytes)
	{
		// Callers pass at least five bytes; an empty array would throw NegativeArraySizeException.
		final byte[] buffer = new byte[bytes.length - 1];
		System.arraycopy(bytes, 0, buffer, 0, buffer.length);
		return sumBytes(buffer);
	}

	boolean isAckPacket(byte[] bytes)
	{
		// The whole low nibble must equal MODE_RESPONSE, so an ack carrying publish or encryption
		// flags is not recognised.
		return
		        // must not be null and exactly 5 bytes long
		        bytes != null && bytes.length == ACK_MESSAGE_LEN
		                && (bytes[1] & 0x0f) == MODE_RESPONSE;
	}

	int getPacketLength(byte[] bytes, Crypter cipher)
	{
		// Example: an encrypted 13-byte payload with a 16-byte block gives 16 + 4 + 1 = 21 bytes.
		return getTotalPayloadLength(bytes, cipher) + FRAME_FOOTER_LEN + FRAME_HEADER_LEN;
	}

	boolean isResponsePacket(byte[] bytes)
	{
		// Only the response bit is tested, so an ack also qualifies.
		return bytes != null && bytes.length >= FRAME_FOOTER_LEN + FRAME_HEADER_LEN && (bytes[1] & MODE_RESPONSE) == MODE_RESPONSE;
	}

	/**
	* computes the sum of all the bytes in an array
	* 
	* @param bytes the array whose elements are to be summed
	* @return sum of elements of the array
	*/
	private static byte sumBytes(byte[] bytes)
	{
		byte sum = 0;
		for (byte b : bytes)
		{
			// Byte addition wraps, so the checksum is the sum modulo 256: 0xFE + 0x52 gives 0x50.
			sum += b;
		}
		return sum;
	}

	/**
	* Skips to the start of the next packet, throwing away anything before it
	* 
	* @param packet the packet to skip to-the-start-of-next-packet from
	*/
	static void skipToPacketStart(GNOCCA packet)
	{
		if (packet == null)
		{
			return;
		}
		boolean searchingForSop = false;
		while (!packet.isEmpty())
		{
			if (!searchingForSop)
			{
				if (packet.getByte() == SOP)
				{
					searchingForSop = true;
				}
				else
				{
					packet.take(); // else pop the byte and keep looking
				}
			}
			else
			{
				// the byte after the SOP has not arrived yet: wait for it
				if (packet.bytesCount() < 2)
				{
					return;
				}
				// should find only SOP that are followed by Protocol part of the header
				if ((packet.getByte(1) & 0xf0) == PROTOCOL_VERSION)
				{
					// The buffer is left starting at the SOP so the caller can check completeness.
					return;
				}
				else
				{
					// no valid packet was found: discard these bytes and keep looking
					packet.take();
					// Only the SOP was dropped, so scanning resumes at the byte after it.
					searchingForSop = false;
				}
			}
		}
	}

	/**
	* Creates a valid packet containing buffers of payloads. The serialization
	* adds the necessary bytes to the byte array. This method provides a protocol-compliant
	* byte array that can be sent to the server or received from it.
	* 
	* @param payloads the collection of the payloads that will be inserted into the packet
	* @param cipher the crypter to encrpyt payloads before adding them to the packet
	* @param useResponse whether server must reply with a proper response packet
	* @return the packet containing specified payloads
	*
	* @see #isPacketValid(byte[])
	*/
	Vector<Byte> encodeDataPackets(Map<Short, ? extends Collection<? extends Byte>> payloads, Crypter cipher, boolean useResponse)
	{
		// The limit applies to the number of entries, not to their total size.
		if (payloads == null || payloads.size() > MAX_SIZE)
		{
			return null;
		}
		// enough to encode everything
		final Vector<Byte> buffer = new Vector<>();
		// do this here because encrypting and encoding require pre-computing total payload size
		int totalSize = 0;
		for (Collection payload : payloads.values())
		{
			if (payload != null)
			{
				// Example: a 10-byte payload counts 13 bytes; a 300-byte one counts 305 because of
				// the zero marker and two-byte length.
				totalSize += (payload.size() & 0xffff) + 3; // header: 2 bytes for id, 1 for len + data
				// check data length for one or multi-byte encoding
				if (payload.size() > MAX_ONE_BYTE_PAYLOAD || payload.size() == 0)
				{
					totalSize += 2;
				}
			}
		}
		// The header length is the unencrypted payload size; the receiver rebuilds any cipher
		// padding from the block size.
		final Vector<Byte> header = buildHeader((byte)((useResponse ? MODE_RESPONSE : 0x00)
				| ((cipher instanceof PassthroughCipher) ? 0x00 : MODE_USE_ENCRYPTION)
				| MODE_PUBLISH), (short)totalSize);
		// Entries are written in the map's iteration order; the decoder groups them back by id.
		for(short id : payloads.keySet())
		{
			Collection<? extends Byte> payload = payloads.get(id);
			if (payload != null)
			{
				buffer.add((byte)(id >> 8));
				buffer.add((byte)(id & 0xff));
				// check data length for one or multi-byte encoding
				int dataLength = payload.size() & 0xffff; // make sure it's positive
				if (dataLength > MAX_ONE_BYTE_PAYLOAD || dataLength == 0)
				{
					buffer.add((byte) 0);
					buffer.add((byte)(dataLength >> 8));
					buffer.add((byte)dataLength);
				}
				else
				{
					buffer.add((byte)dataLength);
				}
				buffer.addAll(payload);
			}
			else
			{
				DQLog.e("DraleLixIOProtocolParser", "Trying to write null data on id {}", id);
			}
		}
		// encrypt payloads section of buffer
		byte[] encrypted = cipher.encrypt(ByteUtils.getPrimitiveArray(buffer));
		if (encrypted != null)
		{
			// The checksum covers the header and the encrypted payload, not the plaintext.
			header.addAll(Arrays.asList(ArrayUtils.toObject(encrypted)));
			byte[] headerPrimitive = ByteUtils.getPrimitiveArray(header);
			header.add(sumBytes(headerPrimitive));
			return header;
		}
		return null;
	}

	/**
	* Creates a packet carrying a command for each of the given property indices.
	* Each entry of the payload is the command byte followed by the index (MSB, LSB).
	* 
	* @param indices list of property indices
	* @param command command to send to unit
	* @param cipher cipher to encrypt the packet
	* @param useResponse remote should reply
	* @return the packet formatted with DraleLix protocol
	*/
	Vector<Byte> encodeCommandPackets(short[] indices, byte command, Crypter cipher, boolean useResponse)
	{
		if (indices == null || indices.length <= 0)
		{
			return null;
		}
		final Vector<Byte> buffer = new Vector<>();
		byte mode = (byte)((useResponse ? MODE_RESPONSE : 0x00)
				| ((cipher instanceof PassthroughCipher) ? 0x00 : MODE_USE_ENCRYPTION)
				| MODE_REQUEST);
		// Each index takes three bytes, so 4 indices give a payload length of 12.
		Vector<Byte> header = buildHeader(mode, (short) (3 * indices.length));
		// write payloads
		for (short val : indices)
		{
			buffer.add(command);
			byte high = (byte)(val >> 8);
			byte low = (byte)(val & 0xff);
			buffer.add(high);
			buffer.add(low);
		}
		// encrypt payloads section of buffer
		byte[] encrypted = cipher.encrypt(ByteUtils.getPrimitiveArray(buffer));
		if (encrypted != null)
		{
			header.addAll(Arrays.asList(ArrayUtils.toObject(encrypted)));
			// compute CRC of complete buffer
			byte[] headerPrimitive = ByteUtils.getPrimitiveArray(header);
			header.add(sumBytes(headerPrimitive));
			return header;
		}
		return null;
	}

	/**
	* extracts the length of payload data from the header of a packet
	* 
	* @param packet the packet that contains information about the payload length
	* @return the length of the payload
	*/
	private int getPayloadLength(byte[] packet)
	{
		if (packet == null || packet.length < FRAME_HEADER_LEN)
		{
			DQLog.e("DraleLixIOProtocolParser", "Trying to getPayloadLen() on null or invalid packet");
			return 0;
		}
		int lengthLSB = packet[3] & 0xff;
		// packet[2] is sign-extended before shifting, so the mask is needed: bytes 0x81, 0x02 give
		// 0x8102 = 33026.
		int lengthMSB = (packet[2] << 8) & 0xffff;
		return lengthMSB | lengthLSB;
	}

	/**
	* extracts the length of the packet payload data from the header
	* 
	* @param packet the packet that contains information about the packet length
	* @return the length of the packet payload
	*/
	int getTotalPayloadLength(byte[] packet, Crypter cipher)
	{
		if (packet == null || packet.length < FRAME_HEADER_LEN)
		{
			DQLog.e("DraleLixIOProtocolParser", "Trying to getTotalPayloadLen() on null or invalid packet");
			return 0;
		}
		int payloadLen = getPayloadLength(packet);
		boolean isEncrypted = ((packet[1] & MODE_USE_ENCRYPTION) == MODE_USE_ENCRYPTION);
		// if payload is encrypted, add padding bytes
		if (isEncrypted)
		{
			// Rounds up to whole blocks: with a 16-byte block, 13 becomes 16 and 32 stays 32.
			// Padding follows the packet's encryption flag, not the cipher passed in.
			payloadLen += (cipher.getBlockSize() - payloadLen % cipher.getBlockSize()) % cipher.getBlockSize();
		}
		return payloadLen;
	}

	/**
	* checks whether a packet is complete so it can be further decoded
	* 
	* @param packet the packet whose completeness is to be checked
	* @return true if the packet is complete, false otherwise
	*
	* @see #encodeDataPackets(Map, Crypter, boolean)
	*/
	boolean isPacketComplete(GNOCCA packet, Crypter cipher)
	{
		if (packet == null)
		{
			DQLog.e("DraleLixIOProtocolParser", "Called isPacketComplete() with a null packet");
			return false;
		}
		// packet length must comprise header and CS
		if (packet.bytesCount() < FRAME_HEADER_LEN + FRAME_FOOTER_LEN)
		{
			DQLog.d("DraleLixIOProtocolParser", "Packet not complete since it is shorter than {} bytes", (byte) (FRAME_HEADER_LEN + FRAME_FOOTER_LEN));
			return false;
		}
		// check SOP
		if (packet.getByte() != SOP)
		{
			DQLog.d("DraleLixIOProtocolParser", String.format("Not a DraleLixIO packet, SOP = 0x%2x, it should be 0x%2x", packet.getByte(), SOP));
			return false;
		}
		// check protocol version
		int version = packet.getByte(1) & 0xf0;
		// Only the upper nibble is compared, so any mode flags are accepted.
		if (version != PROTOCOL_VERSION)
		{
			DQLog.d("DraleLixIOProtocolParser", String.format("Not a DraleLixIO packet, SOP = 0x%2x%2x, it should be 0x%2x%2x", packet.getByte(), version, SOP, PROTOCOL_VERSION));
			return false;
		}
		// check if complete
		if (packet.bytesCount() < getPacketLength(packet.get(FRAME_HEADER_LEN), cipher))
		{
			DQLog.d("DraleLixIOProtocolParser", String.format("Packet incomplete, len: " + packet.bytesCount() + ", it should be " + getPacketLength(packet.get(FRAME_HEADER_LEN), cipher)));
			return false;
		}
		// log that packet is complete but there is more
		if (packet.bytesCount() > getPacketLength(packet.get(FRAME_HEADER_LEN), cipher))
		{
			DQLog.d("DraleLixIOProtocolParser", String.format("Packet complete (we also received " + (packet.bytesCount() - getPacketLength(packet.get(FRAME_HEADER_LEN), cipher)) + " bytes of the next one)"));
		}
		// Nothing is consumed here, so bytes beyond the expected length remain for the next
		// packet.
		return true;
	}

	/** 
	* Checks whether a packet is valid, i.e. it complies to Dralelix Protocol and its checksum
	* turns out to be correct.
	* 
	* @param packet the packet whose validity is to be checked
	* @return true if the packet is valid, false otherwise
	*
	* @see #encodeDataPackets(Map, Crypter, boolean)
	* @see #decodePayloads(byte[], Crypter)
	*/
	boolean isPacketValid(byte[] packet)
	{
		// packet length must comprise header and CS
		if (packet == null || packet.length < FRAME_HEADER_LEN + FRAME_FOOTER_LEN)
		{
			DQLog.e("DraleLixIOProtocolParser", "Packet invalid, please consider calling isPacketComplete() before checking validity");
			return false;
		}
		// Checked on the raw packet, before any decryption.
		byte receivedChecksum = packet[packet.length - 1];
		byte computedChecksum = computeChecksum(packet);
		// check checksum
		if (computedChecksum != receivedChecksum)
		{
			DQLog.e("DraleLixIOProtocolParser", "Packet invalid, checksum mismatch! Calculated: {} Arrived: {}", computeChecksum(packet), receivedChecksum);
			return false;
		}
		return true;
	}

	/**
	* creates a 5-byte byte array representing an ack packet acknowledging the correct
	* reception of a packet from the server
	* 
	* @param packet the packet that has been received correctly from the server
	* @return acknowledgement packet
	*/
	byte[] createAckPacket(byte[] packet)
	{
		// The same ack whatever packet is passed: 0x52 is the version with the response flag,
		// length 0, and checksum 0xFE + 0x52 = 0x50 modulo 256.
		return new byte[] { (byte)0xfe, 0x52, 0x00, 0x00, (byte)0x50 };
	}

	/**
	* Decodes a packet sent by the Device. This function extracts the payloads and
	* returns them in a map where each entry identifies one or more payloads that
	* correspond to a property identified by its unique code (<i>id</i>)<br>
	* <p>
	* Returns null if the packet is invalid or its payload could not be decrypted.
	* <p>
	* Please note that we suppose that packet is complete: to ensure this is the case,
	* user should call #isPacketComplete and #skipToPacketStart before decoding
	* 
	* @param packet the packet that must be decoded
	* @param cipher the crypter to decrypt payloads
	* @return decoded payloads
	*/
	SparseArray<List<byte[]>> decodePayloads(byte[] packet, Crypter cipher)
	{
		if (packet == null || packet.length < FRAME_HEADER_LEN + FRAME_FOOTER_LEN)
		{
			DQLog.e("DraleLixIOProtocolParser", "Trying to parse invalid packet, please call isPacketValid() and isPacketComplete() before parsing");
			return null;
		}
		if (cipher == null)
		{
			DQLog.wtf("DraleLixIOProtocolParser", "Crypter cannot be null! Use NullCrypter() if you don't want encryption");
			return null;
		}
		// decrypt the payload section between header and checksum
		byte[] packetContent = cipher.decrypt(Arrays.copyOfRange(packet, FRAME_HEADER_LEN, packet.length - 1));
		// An empty result also counts as failure, so a packet with no payload returns null.
		if (packetContent == null || packetContent.length == 0)
		{
			DQLog.e("DraleLixIOProtocolParser", "Error while decrypting payload!");
			return null;
		}
		int idx = 0;
		int payloadLen = getPayloadLength(packet);
		SparseArray<List<byte[]>> retVal = new SparseArray<>();
		try
		{
			// Loops up to the unpadded length from the header, so trailing cipher padding is never
			// parsed.
			while (idx < payloadLen)
			{
				int dataLen;
				byte[] data;
				// Ids are two bytes, most significant first; repeated ids collect their payloads
				// in arrival order.
				int id = (packetContent[idx++] << 8) & 0xff00;
				id = id | packetContent[idx++] & 0xff;
				List<byte[]> content = retVal.get(id);
				if (content == null)
				{
					content = new ArrayList<>();
					retVal.put(id, content);
				}
				dataLen = packetContent[idx++] & 0xff;
				// A zero length byte means the next two bytes hold the real length, matching
				// encodeDataPackets for payloads above 240 bytes.
				if (dataLen == 0)
				{
					dataLen = (packetContent[idx++] << 8) & 0xff00;
					dataLen = dataLen | packetContent[idx++] & 0xff;
				}
				// If dataLen runs past the end of the decrypted content, copyOfRange pads with
				// zeros instead of throwing.
				data = Arrays.copyOfRange(packetContent, idx, idx + dataLen);
				idx += dataLen;
				content.add(data);
			}
		}
		catch(IllegalArgumentException | ArrayIndexOutOfBoundsException e)
		{
			// parsing went badly: return what was parsed so far
		}
		// On a truncated or malformed payload the ids parsed so far are returned, possibly with an
		// empty list for the last id.
		return retVal;
	}
}
