/*
 * Builds the hex form of a secure channel message in the layout the parser reads. Every field is
 * checked first. The header and serial number are then packed into seven bytes, and the nonce, the
 * body and, for protected messages, the authentication tag are appended as hex, all upper-cased.
 */
package com.cyvevex.digipass.sdk.utils.utilities.sc;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKConstants;
import com.cyvevex.digipass.sdk.utils.utilities.responses.UtilitiesSDKSecureChannelGenerateResponse;

public final class UtilitiesSDKSecureChannelMessageGenerator implements UtilitiesSDKConstants {

	private UtilitiesSDKSecureChannelMessageGenerator() {
	}

	/**
	 * The hex message for the given fields (the layout parseSecureChannelMessage reads): -4205 for a
	 * null message, -4206 when a field is out of range or of the wrong form.
	 */
	public static UtilitiesSDKSecureChannelGenerateResponse generateSecureChannelMessage(UtilitiesSDKSecureChannelMessage message) {
		if (message == null) {
			return new UtilitiesSDKSecureChannelGenerateResponse(-4205);
		}
		String serial = message.serialNumber;
		// A null body counts as an empty one, so a message without a body is still accepted.
		String body = message.body == null ? "" : message.body;
		boolean tagged = message.protectionType != VALUES_SECURE_CHANNEL_MESSAGE_PROTECTION_NONE;
		// The chain short-circuits, so serial is checked for null and for at least four characters
		// before substring(3) runs. The tag is checked only when the message is tagged.
		if (message.protocolVersion < VALUES_SECURE_CHANNEL_MESSAGE_PROTOCOL_VERSION_MIN || message.protocolVersion > VALUES_SECURE_CHANNEL_MESSAGE_PROTOCOL_VERSION_MAX
				|| message.messageType < VALUES_SECURE_CHANNEL_MESSAGE_MESSAGE_TYPE_MIN || message.messageType > VALUES_SECURE_CHANNEL_MESSAGE_MESSAGE_TYPE_MAX
				|| message.protectionType < VALUES_SECURE_CHANNEL_MESSAGE_PROTECTION_TYPE_MIN || message.protectionType > VALUES_SECURE_CHANNEL_MESSAGE_PROTECTION_TYPE_MAX
				|| serial == null || serial.length() < 4 || !UtilitiesSDK.isDecimal(serial.substring(3)) || serial.length() > 11
				|| message.nonce == null || message.nonce.length() != 2 * LENGTH_SECURE_CHANNEL_MESSAGE_NONCE || !UtilitiesSDK.isHexaDecimal(message.nonce)
				|| body.length() % 2 != 0 || body.length() > 2 * LENGTH_SECURE_CHANNEL_MESSAGE_BODY_MAX || !UtilitiesSDK.isHexaDecimal(body)
				|| tagged && (message.authenticationTag == null || message.authenticationTag.length() != 2 * LENGTH_SECURE_CHANNEL_MESSAGE_FOOTER
						|| !UtilitiesSDK.isHexaDecimal(message.authenticationTag))) {
			return new UtilitiesSDKSecureChannelGenerateResponse(-4206);
		}
		// The first three serial characters are read as base-40 digits. For "ABC123", A, B and C
		// are 10, 11 and 12, so the prefix is 10*1600 + 11*40 + 12 = 16452, or 0x4044.
		int prefix = 0;
		for (int i = 0; i < 3; i++) {
			int digit = UtilitiesSDKSecureChannelMessageParser.SERIAL_ALPHABET.indexOf(serial.charAt(i));
			if (digit < 0) {
				return new UtilitiesSDKSecureChannelGenerateResponse(-4206);
			}
			prefix = prefix * 40 + digit;
		}
		long number = Long.parseLong(serial.substring(3));
		if (number > 0xFFFFFFL) {
			return new UtilitiesSDKSecureChannelGenerateResponse(-4206);
		}
		// Version 1, type 2 and protection 0 give (1 << 12) | (2 << 6) = 0x1080. With "ABC123",
		// the seven bytes are 10 80 40 44 00 00 7B.
		int header = (message.protocolVersion << 12) | (message.messageType << 6) | message.protectionType;
		byte[] fixed = {(byte) (header >> 8), (byte) header, (byte) (prefix >> 8), (byte) prefix,
				(byte) (number >> 16), (byte) (number >> 8), (byte) number};
		StringBuffer raw = new StringBuffer(UtilitiesSDK.bytesToHexa(fixed)).append(message.nonce).append(body);
		if (tagged) {
			raw.append(message.authenticationTag);
		}
		return new UtilitiesSDKSecureChannelGenerateResponse(0, raw.toString().toUpperCase());
	}
}
