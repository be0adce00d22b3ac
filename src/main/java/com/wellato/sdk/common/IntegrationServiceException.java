package com.wellato.sdk.common;

public class IntegrationServiceException extends KonyException {

	private static final long serialVersionUID = 4664456874499611218L;
	private int opstatus;
	private String errorCode = null;
	private String errorMessage = null;
	private String message = null;

	
	
	/**
	 * The message field is not set by this constructor, so getMessage returns null for these
	 * instances even though errorMessage is set.
	 */
	public IntegrationServiceException(int opstatus, String mfCode ,String errorCode,
			String errorMessage) {
		super(errorMessage);

		this.opstatus = opstatus;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.setMFCode(mfCode);
		
	}
	public IntegrationServiceException(String message) {
		super(message);
		this.message=message;

	}

	public int getOpstatus()
	{
		return opstatus;
	}
	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	/**
	 * Overrides the base getMessage with the local field, which only the single-argument
	 * constructor fills.
	 */
	public String getMessage() {
		return message;
	}	

}
