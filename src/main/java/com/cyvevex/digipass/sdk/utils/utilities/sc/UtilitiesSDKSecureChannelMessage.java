package com.cyvevex.digipass.sdk.utils.utilities.sc;

/**
 * A secure channel message: 2 header bytes (protocol version 4 bits, message type 6 bits,
 * protection type 6 bits), the serial number (prefix as three base-40 characters in 2 bytes, number
 * in 3 bytes), an 8-byte nonce, the body, and an 8-byte authentication tag unless the protection
 * type is 0. Byte fields are hex strings.
 */
public class UtilitiesSDKSecureChannelMessage {
	/**
	 * Ranges are checked only when generating; parsing accepts any value that fits the bit fields.
	 */
	public byte protocolVersion;
	public byte messageType;
	public byte protectionType;
	public String serialNumber;
	public String nonce;
	public String body;
	public String authenticationTag;
}
