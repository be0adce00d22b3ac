/*
 * Holds an identity service failure's status code, HTTP status text, error message and MF code,
 * and keeps its own copy of the message for getMessage.
 */
package com.wellato.sdk.common;

public class IdentityServiceException extends KonyException {

	private static final long serialVersionUID = 4664456874499611218L;
	private int statuscode;
	private String httpStatus = null;
	private String errorMessage = null;
private	String message = null;

	

	public IdentityServiceException(int statuscode, String httpStatus,String mfCode,
			String errorMessage) {
		super(errorMessage);

		this.statuscode = statuscode;
		this.httpStatus = httpStatus;
		this.errorMessage = errorMessage;
		this.message = errorMessage;
		this.setMFCode(mfCode);
		
	}
	public IdentityServiceException(String message) {
		super(message);
		this.message=message;

	}

	public int getStatuscode()
	{
		return statuscode;
	}
	public String getHttpStatus() {
		return httpStatus;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	/**
	 * Returns the local copy, which both constructors fill; the one-argument constructor leaves
	 * statuscode at zero and httpStatus and errorMessage null.
	 */
	public String getMessage() {
		return message;
	}	

}
