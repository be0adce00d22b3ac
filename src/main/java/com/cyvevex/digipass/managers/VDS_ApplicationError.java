package com.cyvevex.digipass.managers;

// Result of a PIN validation: a return code (0 on success) and the tries left (-1 when unknown).
//===========================================================================
public class VDS_ApplicationError {

	private final int returnCode;
	private final int retry;

	public VDS_ApplicationError(int returnCode) {
		// Without a retry count the value defaults to -1, meaning the number of tries left is
		// unknown.
		this(returnCode, -1);
	}

	public VDS_ApplicationError(int returnCode, int retry) {
		this.returnCode = returnCode;
		this.retry = retry;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public int getRetry() {
		return retry;
	}
}
