/*
 * Returns the outcome of parsing a secure channel message: the return code and the parsed fields.
 * The one-argument constructor, used for the -4205 and -4206 failures, leaves the fields null.
 */
package com.cyvevex.digipass.sdk.utils.utilities.responses;

import com.cyvevex.digipass.sdk.utils.utilities.sc.UtilitiesSDKSecureChannelMessage;

public class UtilitiesSDKSecureChannelParseResponse {
	private int returnCode;
	private UtilitiesSDKSecureChannelMessage message;

	public UtilitiesSDKSecureChannelParseResponse(int returnCode) {
		this(returnCode, null);
	}

	public UtilitiesSDKSecureChannelParseResponse(int returnCode, UtilitiesSDKSecureChannelMessage message) {
		this.returnCode = returnCode;
		this.message = message;
	}

	public int getReturnCode() {
		return this.returnCode;
	}

	public UtilitiesSDKSecureChannelMessage getMessage() {
		return this.message;
	}
}
