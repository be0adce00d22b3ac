/*
 * Signals a failed utilities call by its numeric return code.
 */
package com.cyvevex.digipass.sdk.utils.utilities;

public class UtilitiesSDKException extends Exception {
	private final int returnErrorCode;

	public UtilitiesSDKException(int returnErrorCode) {
		this(returnErrorCode, null);
	}

	public UtilitiesSDKException(int returnErrorCode, Throwable cause) {
		// The message is the code as a decimal string, so -4206 gives "-4206".
		super(String.valueOf(returnErrorCode), cause);
		this.returnErrorCode = returnErrorCode;
	}

	public int getReturnErrorCode() {
		return this.returnErrorCode;
	}
}
