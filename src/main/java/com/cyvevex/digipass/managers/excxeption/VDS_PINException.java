package com.cyvevex.digipass.managers.excxeption;

// A PIN refused by VDS_PINManager, with its error code.
//===========================================================================
public class VDS_PINException extends Exception {

	private final int errorCode;

	public VDS_PINException(int errorCode) {
		// getErrorCode returns the same code that appears in the message.
		super("PIN error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
