/*
 * Holds a return code, where 0 means success and negative values are errors, together with
 * optional output bytes.
 */
package com.cyvevex.digipass.sdk.utils.utilities;

public class UtilitiesSDKCryptoResponse {
	private byte[] outputData;
	private int returnCode;

	/**
	 * Used for errors; outputData stays null.
	 */
	public UtilitiesSDKCryptoResponse(int returnCode) {
		this(returnCode, null);
	}

	public UtilitiesSDKCryptoResponse(int returnCode, byte[] outputData) {
		this.returnCode = returnCode;
		this.outputData = outputData;
	}

	public int getReturnCode() {
		return this.returnCode;
	}

	public byte[] getOutputData() {
		return this.outputData;
	}
}
