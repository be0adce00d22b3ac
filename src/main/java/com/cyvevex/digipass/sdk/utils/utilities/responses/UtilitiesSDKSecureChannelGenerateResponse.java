/*
 * Returns the outcome of generating a secure channel message: the return code, which is 0 on
 * success, and the hex message, which the one-argument constructor leaves null.
 */
package com.cyvevex.digipass.sdk.utils.utilities.responses;

public class UtilitiesSDKSecureChannelGenerateResponse {
	private int returnCode;
	private String message;

	public UtilitiesSDKSecureChannelGenerateResponse(int returnCode) {
		this(returnCode, null);
	}

	public UtilitiesSDKSecureChannelGenerateResponse(int returnCode, String message) {
		this.returnCode = returnCode;
		this.message = message;
	}

	public int getReturnCode() {
		return this.returnCode;
	}

	public String getMessage() {
		return this.message;
	}
}
