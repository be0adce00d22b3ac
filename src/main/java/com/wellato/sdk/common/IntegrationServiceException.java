package com.wellato.sdk.common;

public class IntegrationServiceException extends KonyException {

	private static final long serialVersionUID = 4664456874499611218L;
	private int opstatus;
	private String errorCode = null;
	private String errorMessage = null;
	private String message = null;

	
	
	/**
	 * This constructor sets the message field from errorMessage, so getMessage returns it
	 * for these instances.
	 */
	public IntegrationServiceException(int opstatus, String mfCode ,String errorCode,
			String errorMessage) {
		super(errorMessage);

		this.opstatus = opstatus;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.message = errorMessage;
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
	 * Overrides the base getMessage with the local field, which both constructors
	 * fill.
	 */
	public String getMessage() {
		return message;
	}	

}
