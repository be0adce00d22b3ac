/*
 * Splits a hex secure channel message into its fields. The first two bytes hold the version, type
 * and protection, and the next five hold the serial number. Then come the 8-byte nonce, the body,
 * and a tag when protection is not none.
 */
package com.cyvevex.digipass.sdk.utils.utilities.sc;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKConstants;
import com.cyvevex.digipass.sdk.utils.utilities.responses.UtilitiesSDKSecureChannelParseResponse;

public final class UtilitiesSDKSecureChannelMessageParser implements UtilitiesSDKConstants {
	/**
	 * The position of each character is its base-40 digit in the serial prefix; the generator uses
	 * the same string.
	 */
	static final String SERIAL_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ &=%";

	private UtilitiesSDKSecureChannelMessageParser() {
	}

	/**
	 * -4205 for a null message, -4206 for one that is not hexadecimal or too short.
	 */
	public static UtilitiesSDKSecureChannelParseResponse parseSecureChannelMessage(String rawMessage) {
		if (rawMessage == null) {
			return new UtilitiesSDKSecureChannelParseResponse(-4205);
		}
		if (rawMessage.length() % 2 != 0 || !UtilitiesSDK.isHexaDecimal(rawMessage)) {
			return new UtilitiesSDKSecureChannelParseResponse(-4206);
		}
		byte[] bytes = UtilitiesSDK.hexaToBytes(rawMessage);
		if (bytes.length < LENGTH_SECURE_CHANNEL_MESSAGE_HEADER) {
			return new UtilitiesSDKSecureChannelParseResponse(-4206);
		}
		UtilitiesSDKSecureChannelMessage message = new UtilitiesSDKSecureChannelMessage();
		// 0x1080, for example, splits into version 1, type 2 and protection 0.
		int header = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
		message.protocolVersion = (byte) ((header >> 12) & 0x0F);
		message.messageType = (byte) ((header >> 6) & 0x3F);
		message.protectionType = (byte) (header & 0x3F);
		int tagLength = message.protectionType != VALUES_SECURE_CHANNEL_MESSAGE_PROTECTION_NONE ? LENGTH_SECURE_CHANNEL_MESSAGE_FOOTER : 0;
		if (bytes.length < LENGTH_SECURE_CHANNEL_MESSAGE_HEADER + tagLength) {
			return new UtilitiesSDKSecureChannelParseResponse(-4206);
		}
		int prefix = ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
		int number = ((bytes[4] & 0xFF) << 16) | ((bytes[5] & 0xFF) << 8) | (bytes[6] & 0xFF);
		// Three base-40 digits reach at most 63999, so a larger prefix has no serial characters.
		if (prefix >= 40 * 40 * 40) {
			return new UtilitiesSDKSecureChannelParseResponse(-4206);
		}
		// Prefix 16452 gives 10 (A), then 411 % 40 = 11 (B), then 12 (C). The number follows in
		// decimal without leading zeros, giving "ABC123".
		message.serialNumber = new StringBuffer().append(SERIAL_ALPHABET.charAt(prefix / 1600))
				.append(SERIAL_ALPHABET.charAt(prefix / 40 % 40)).append(SERIAL_ALPHABET.charAt(prefix % 40))
				.append(number).toString();
		message.nonce = rawMessage.substring(14, 30).toUpperCase();
		// The body runs from hex offset 30, where the nonce ends, up to the tag, and it may be
		// empty.
		message.body = rawMessage.substring(30, rawMessage.length() - 2 * tagLength).toUpperCase();
		if (tagLength != 0) {
			message.authenticationTag = rawMessage.substring(rawMessage.length() - 2 * tagLength).toUpperCase();
		}
		return new UtilitiesSDKSecureChannelParseResponse(0, message);
	}
}
