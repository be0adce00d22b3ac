package com.cyvevex.digipass.sdk.utils.utilities.wbc;

/**
 * A byte array together with a start offset into it.
 *
 */
public final class WbByteSlice {

	/**
	 * raw data
	 */
	public byte[] data;
	/**
	 * Start offset within the data
	 */
	public int offset;
}
