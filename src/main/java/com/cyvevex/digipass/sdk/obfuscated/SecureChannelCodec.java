package com.cyvevex.digipass.sdk.obfuscated;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.Arrays;

import com.cyvevex.digipass.sdk.models.DigipassException;
import com.cyvevex.digipass.sdk.models.SecureChannelMessage;
import com.cyvevex.digipass.sdk.models.SessionSerializer;
import com.cyvevex.digipass.sdk.models.TagConstants;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKConstants;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;

/**
 * Utility methods for secure channel cryptography and parsing operations.
 * This class is intended for internal use only.
 */
public final class SecureChannelCodec implements UtilitiesSDKConstants, TagConstants {

	/** Helper class to parse the TLV */
	static final class TlvItem {
		private byte value;
		private boolean flag;
		
		static byte getValue(TlvItem obj) {
			return obj.value;
		}
		
		static byte setValue(TlvItem obj, byte val) {
			return obj.value = val;
		}
		
		static boolean setFlag(TlvItem obj, boolean val) {
			return obj.flag = val;
		}
		
		static boolean isFlag(TlvItem obj) {
			return obj.flag;
		}
	}

	/** Helper class to parse the TLV */
	static final class TlvTable {
		private TlvItem defaultItem = new TlvItem();
		private TlvItem[] items;
		
		static TlvItem getDefaultItem(TlvTable obj) {
			return obj.defaultItem;
		}
		
		static TlvItem[] setItems(TlvTable obj, TlvItem[] val) {
			return obj.items = val;
		}
		
		static TlvItem[] getItems(TlvTable obj) {
			return obj.items;
		}
	}

	/**
	 * Pads the input to one block with PKCS7 and encrypts it with the given key.
	 */
	public static byte[] encryptWithPadding(byte[] cryptKey, byte[] uid) {
		// The input must be at most 16 bytes, or arraycopy throws. A 10-byte input gets six bytes
		// of value 0x06 and is encrypted as one block.
		byte[] input = new byte[16];
		System.arraycopy(uid, 0, input, 0, uid.length);

		PKCS7Padding bcp = new PKCS7Padding();
		bcp.addPadding(input, uid.length);

		UtilitiesSDKCryptoResponse res = UtilitiesSDK.encrypt((byte) 3, (byte) 1, cryptKey, null, input);
		return res.getOutputData();
	}
	
	/**
	 * Verifies the received authentication tag against the computed one.
	 * @param packet The secure channel message
	 * @param authenticationKey The authentication key
	 */
	public static void verifyAuthenticationTag(SecureChannelMessage packet, byte[] authenticationKey) throws DigipassException {
		// Protection type 0 skips authentication entirely.
		if (packet.protectionType != 0) {
			byte[] packetBytes = UtilitiesSDK.hexaToBytes(packet.rawData);

			// Remove 8 bytes
			byte[] hmacSourceData = new byte[packetBytes.length - 8];
			System.arraycopy(packetBytes, 0, hmacSourceData, 0, hmacSourceData.length);

			HMac hmac = new HMac(new SHA256Digest());
			byte[] digest = new byte[hmac.getMacSize()];
			hmac.init(new KeyParameter(authenticationKey));
			hmac.update(hmacSourceData, 0, hmacSourceData.length);
			hmac.doFinal(digest, 0);

			// The authentication block is only 8 bytes long
			byte[] authenticationBlock = new byte[8];
			// Only the first 8 bytes of the HMAC-SHA256 output are compared with the tag.
			System.arraycopy(digest, 0, authenticationBlock, 0, authenticationBlock.length);

			// Verify we have the expected authentication block
			if (!Arrays.areEqual(authenticationBlock, UtilitiesSDK.hexaToBytes(packet.authenticationTag))) {
				throw new DigipassException(-4071);
			}
		}
	}

	/**
	 * Decrypts the body of the secure channel message, only required for encrypted packets.
	 * @param packet The secure channel message
	 * @param decryptionKey The decryption key
	 */
	public static String decryptBody(SecureChannelMessage packet, byte[] decryptionKey) throws DigipassException {
		String generatedBody = packet.body;

		// Only relevant if encrypted
		if (packet.encrypted) {
			byte[] originalBody = UtilitiesSDK.hexaToBytes(generatedBody);
			byte[] nonce = UtilitiesSDK.hexaToBytes(packet.nonce);

			// The nonce is right-padded with zeros to 16 bytes; a nonce longer than 16 bytes
			// throws.
			byte[] firstTemp = new byte[16];
			System.arraycopy(nonce, 0, firstTemp, 0, nonce.length);
			UtilitiesSDKCryptoResponse dskResponse = UtilitiesSDK.decrypt((byte) 3, (byte) 4, decryptionKey, firstTemp, originalBody);
			if (dskResponse.getReturnCode() != 0) {
				// Any decryption failure is reported as -4068, whatever the underlying code was.
				throw new DigipassException(-4068);
			}

			byte[] decryptedBody = dskResponse.getOutputData();
			generatedBody = UtilitiesSDK.bytesToHexa(decryptedBody);
		}

		return generatedBody;
	}

	/**
	 * Applies the data status flags to the TLV object.<br><br>
	 * <pre>
	 * Tags 0x29, 0x2B = Write the value or the flag of the current table entry
	 * Tag  0x14       = Select the table row
	 * Tag  0x3D       = Use the default entry
	 * Tag  0x11       = Use the table rows
	 * </pre>
	 */
	public static void parseTlvMessage(byte[] tlvObject, byte[] decryptedObject) throws DigipassException {
		// A null or empty flag array leaves tlvObject untouched.
		if (UtilitiesSDK.isNullOrEmpty(decryptedObject)) {
			return;
		}

		// Prepare the table based on the data status flags
		TlvTable tlvTable = new TlvTable();
		// Byte 1 of the flags configures the default entry, and bytes 2 onward give one table row
		// each; byte 0 is not read.
		TlvItem defaultItem = tlvTable.getDefaultItem(tlvTable);

		// Find out fields based on the data status flags
		setTlvFields(defaultItem, decryptedObject[1]);

		// Initialize the table
		TlvItem[] items = new TlvItem[decryptedObject.length - 2];
		tlvTable.setItems(tlvTable, items);

		for (int i = 0; i < items.length; i++) {
			TlvItem item = new TlvItem();

			setTlvFields(item, decryptedObject[i + 2]);

			tlvTable.getItems(tlvTable)[i] = item;
		}

		// Parse the message
		// Header (4 bytes)
		SessionSerializer.validateHeader(tlvObject);
		// Type: SM Data
		if (tlvObject[1] != 8) {
			throw new DigipassException(-4003);
		}
		// Length = 2 bytes
		int payloadLength = ((tlvObject[2] & 0xFF) << 8) + (tlvObject[3] & 0xFF);
		if (payloadLength != tlvObject.length - 4) {
			throw new DigipassException(-4002);
		}
		if (!UtilitiesSDK.isNullOrEmpty(tlvObject)) {
			// Read tags and lengths
			int i = 4;
			TlvItem currentItem;
			boolean isDefaultTable = false;
			byte currentTag;
			// The row index starts at 9 until a 0x14 tag selects another row.
			byte tlvIndex = 9;
			int currentLength;
			while (i < tlvObject.length) {
				// Read 1 Byte = Tag
				currentTag = tlvObject[i++];
				if (i >= tlvObject.length) {
					throw new DigipassException(-4003);
				}
				// Read 1 Byte = Length
				currentLength = tlvObject[i++] & 0xFF;
				if (i >= tlvObject.length) {
					throw new DigipassException(-4003);
				}

				// If current length requires more space than available, fail
				if (i + currentLength > tlvObject.length) {
					throw new DigipassException(-4003);
				}

				// Run through TLV tags
				if (currentTag == 0x3D) {
					// Set a boolean flag that will address the default field group in the table
					isDefaultTable = true;
					// For 0x3D and 0x11, the value is not skipped by currentLength; parsing
					// continues right after the length byte.
					continue;
				}
				if (currentTag == 0x11) {
					// All subsequent tags will use the multi-table
					isDefaultTable = false;
					continue;
				}
				if (currentTag == 0x14) {
					// Identify the target value line
					tlvIndex = tlvObject[i];
					// One byte (index or tag), so increase 1
					i++;
					continue;
				}
				// Should we load the value depending on the field group and the value line?
				if (currentTag == 0x29 || currentTag == 0x2B) {
					// The object we target from the table
					currentItem = null;
					if (isDefaultTable) {
						// This is the index 0
						currentItem = defaultItem;
					}
					else {
						// If tlvIndex is outside the table rows, no row is selected and the value is skipped
						if (tlvIndex >= 1 && tlvIndex <= tlvTable.getItems(tlvTable).length) {
							// Row indices are 1-based, so index 1 selects items[0].
							currentItem = tlvTable.getItems(tlvTable)[tlvIndex - 1];
						}
					}
					// If we have an object to change...
					if (currentItem != null) {
						if (currentTag == 0x29) {
							// The byte is written into tlvObject in place, which changes the
							// caller's master key array.
							tlvObject[i] = TlvItem.getValue(currentItem);
							i++;
							continue;
						}
						tlvObject[i++] = (byte)(TlvItem.isFlag(currentItem) ? 1 : 0);
					}
					else {
						// No row to change: skip the value
						i += currentLength;
					}
				}
				else {
					// Skip the value of any other tag
					i += currentLength;
				}
			}
		}
		// DSK finished loading
	}
	
	/**
	 * For example, flag 0x31 gives the value 4 and the flag true, and flag 0x02 gives the value 1
	 * and the flag false.
	 */
	private static void setTlvFields(TlvItem item, byte dataStatusFlag) {
		// The value is the high nibble plus one
		TlvItem.setValue(item, (byte)(((dataStatusFlag >> 4) & 0x0F) + 1));
		// The flag is set when the low nibble equals 1
		TlvItem.setFlag(item, (dataStatusFlag & 0x0F) == 1);
	}
}
