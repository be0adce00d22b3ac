package com.wellato.sdk.common;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class KonyException extends Exception {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;

	
/** Error code and message for an unknown error.
 */
public static final String UNKNOWN_ERROR_CODE="1000";
public static final String UNKNOWN_ERROR_MESSAGE="Unknown Error occured";

/**
 * Error code and message for an invalid URL.
 */
public static final String INVALID_URL_ERROR_CODE="1005";
public static final String INVALID_URL_ERROR_MESSAGE="Invalid input url. Please check the url";

/**
 * Error code and message for an operation that was not executed because
 * the device has no connectivity.
 */
public static final String NO_CONNECTIVITY_ERROR_CODE="1011";
public static final String NO_CONNECTIVITY_ERROR_MESSAGE="Device has no WIFI or mobile connectivity. Please try the operation after establishing connectivity.";

/**
 * Error code and message for a failed request.
 */
public static final String REQUEST_FAILED_ERROR_CODE="1012";
public static final String REQUEST_FAILED_ERROR_MESSAGE="Request Failed.";
	
	/**
	 * Error Code, that corresponds to the given Exception
	 */
	private String errorCode = null;

	/** Error Message of the Exception */
	private String errorMessage = null;
	private String errorDetails=null;
	private String mf_code = null;

	public KonyException(String message) {
        super(message);
        errorMessage = message;
    }
	
	public KonyException(String message,String errorCode) {
		super(message);
		this.errorCode = errorCode;
		errorMessage = message;
	}
	
	/**
	 * Parameterized Constructor
	 * 
	 * @param message
	 *            Gets Set as the Message
	 * @param errorCode
	 *            Gets Set as the Error Code
	 * @param errorDetails
	 *            Gets Set as the Error Details
	 */
	public KonyException(String message, String errorCode,
			String errorDetails) {
		// The details string is also wrapped as the cause's message, so it shows up in the cause
		// chain.
		super(message, new Exception(errorDetails));
		this.errorCode = errorCode;
		this.errorDetails = errorDetails;
		this.errorMessage = message;
	}

	/**
	 * Parameterized Constructor
	 * 
	 * @param message
	 *            Gets Set as the Message
	 * @param errorCode
	 *            Gets Set as the Error Code
	 * @param cause
	 *            The Exception that caused this Exception This also Sets the
	 *            Exception Stack Trace
	 */
	public KonyException(String message, String errorCode, Throwable cause) {
		// The stack trace is replaced with the cause's; a null cause throws a NullPointerException
		// here. errorMessage stays null, so getMessage falls back to the super message.
		super(message, cause);
		this.errorCode = errorCode;
		setStackTrace(cause.getStackTrace());
	}
	
/**
 * No error code is set, so getErrorCode returns null for exceptions built this way.
 */
public KonyException(String details, Throwable cause) {
	super(details, cause);
	setStackTrace(cause.getStackTrace());
}



	/**
	 * Gets the Error Code
	 * 
	 * @return errorCode, The Error code.
	 */
	public String getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Gets the Error Message
	 * 
	 * @return errorMessage, The Error message.
	 */
	@Override
	public String getMessage() {
		// Falls back to the Throwable message when no errorMessage was stored, as in the Throwable
		// constructors.
		return (errorMessage != null ? errorMessage : super.getMessage());
	}

	/**
	 * Gets the Error Details
	 * 
	 * @return errorDetails, The Error details.
	 */
	public String getErrorDetails() {
		// Never null, so callers and toString can use it directly; an empty string means no
		// details.
		return errorDetails != null ? errorDetails : "";
	}

	/**
	 * Sets the Error Code
	 * 
	 * @param errorCode
	 *            Gets Set as the Error Code
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
			// Prints a null error code as the text "null", since getErrorCode may return null.
			StringBuilder toStringDescription = new StringBuilder();
			toStringDescription.append("Exception:\nCode:");
			toStringDescription.append(getErrorCode());
			toStringDescription.append("\nMessage:");
			toStringDescription.append(getMessage());
			toStringDescription.append("\nDetails:");
			toStringDescription.append(getErrorDetails());
		return toStringDescription.toString();
	}	

	/**
	 * This method sets the Error Details
	 * 
	 * @param details
	 *            the Error Details
	 */
	public void setErrorDetails(String details) {
		this.errorDetails = details;
	}
	/**
	 * @return
	 * This returns the mf_code for the KonyException.
	 */
	 public String getMFCode() {
		 return this.mf_code;	
	}	
	 
	 /**
     * Parses the error details as JSON.
     * @return
     * the parsed error details, null if not available or not valid JSON.
     */
    protected JSONObject getUserInfo() {
    	JSONObject user_info = null; 
    	String details = getErrorDetails();
        // The null check cannot fail since getErrorDetails never returns null; the empty check
        // skips parsing when there are no details.
        if (details != null && !"".equals(details)) {
				
        	try {
				// Details that are not a JSON object leave the result null after the stack trace
				// is printed.
				user_info = new JSONObject(details);
			} catch (JSONException e) {				
				e.printStackTrace();
			}
        }
	        
		return user_info;
    }
    /**
     * @param mfcode
     * Sets the mfcode for KonyException.
     */
    protected void setMFCode(String mfcode) {
		this.mf_code = mfcode;
	}
	
	/**
	 * Returns the stack trace of the given Throwable as a String
	 * @param exception
	 *            Exception object
	 */
	private String getStackTraceString(Throwable exception) {
		// Stays null only if closing the writer throws.
		String string = null;
		try {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
            exception.printStackTrace(printWriter);
            string = writer.toString();

            // The print writer is closed before the string writer it wraps.
            printWriter.close();
            writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return string;
	}
	
	/**
	 * Error Code, that indicates Instantiation Exception, Object instantiation
	 * has failed, or a new instance cannot be found.
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_INSTANTIATIONEXCEPTION = "KNY2001E";

	/**
	 * Error Code, that indicates IllegalAccessException, Object cannot be
	 * accessed; field is protected, private or final; method is inaccessible;
	 * target object class does not implement method; caller not in scope.
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_ILLEGALACCESSEXCEPTION = "KNY2002E";

	/**
	 * Error Code, that indicates no such field.
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_NOSUCHFIELDEXCEPTION = "KNY2003E";

	/**
	 * Error Code, that indicates Security Exception thrown by the Security
	 * Manager on an attempt to access or modify the specified object or field.
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_SECURITYEXCEPTION = "KNY2004E";

	/**
	 * The Error code, that indicates Invalid Arguments Exception.
	 */
	public static final String ERROR_CODE_INVALID_PARAMS = "KNY2005E";

	/**
	 * Error Code, that indicates a class could not be found
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_CLASSNOTFOUNDEXCEPTION = "KNY2006E";
	
	/**
	 * Error Code, that indicates Object instantiation element could not be found.
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_NOOBJECTFOUNDEXCEPTION = "KNY2007E";
	
	/**
	 * Error Code, that indicates Error during JSONExceptions
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_JSONEXCEPTION = "KNY2008E";
	
	/**
	 * Error Code, that indicates an illegal argument
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_ILLEGALARGUMENTEXCEPTION = "KNY2009E";
	
	/**
	 * Error Code, that indicates a security exception
	 */
	public static final String SECURITYEXCEPTION_ERROR_CODE = "KNY2010E";
	
	/**
	 * Error Code, that indicates The socket was created, but not in the
	 * connected state e.g. when an error occurs after the accept() but before
	 * the connect()
	 */
	public static final String CONNECTION_IOEXCEPTION_CODE = "KNY2011E";

	/**
	 * Error Code, that indicates A timeout occurred while connecting to the
	 * server.
	 */
	public static final String CONNECTION_TIMEOUT_CODE = "KNY2012E";

	/**
	 * Error Code, that indicates An exception occurred while reading the
	 * response from server.
	 */
	public static final String CONNECTION_NOHTTPRESPONSE_CODE = "KNY2013E";

	/**
	 * Error Code, that corresponds to unknown exceptions
	 */
	public static final String KONYSYNC_EXCEPTION_CODE_UNKNOWNEXCEPTION = "KNY2000E";


	/**
	 * Error Message that corresponds to object not found exception.
	 */
	public static final String KONYSYNC_EXCEPTION_MSG_NOOBJECTFOUNDEXCEPTION = "No such object exists";
	
	/**
	 * Error Message that corresponds to connection time out.
	 */
	public static final String CONNECTION_TIMEOUT_MESSAGE = "Connection Timeout, Unable to establish a connection";
	
	/**
	 * Error Message that corresponds to If no HTTP Response is recieved from the Server
	 */
	public static final String NO_HTTPRESPONSE_MESSAGE = "No HTTP Response recieved from Server";;
	
	/**
	 * Exception message
	 * Message when user provides empty provider name.
	 */
	public static final String INVALID_PROVIDER 					= "Invalid Identity Name";

	public static final String INVALID_SERVICE_NAME 				= "Invalid Service Name";
	
	/**
	 * Error Message that corresponds to cms db initialization
	 */
	public static final String ERROR_MESSAGE_CMS_DB_INITIALIZATION  		  	 = "Metrics Database setup failed";
	
	/**
	 * Error Messages that corresponds to various invalid errors for sending of event
	 */
	public static final String ERROR_MESSAGE_INVALID_MAXBUFFERCOUNT  		  	 = "Value of eventBufferMaxCount value can not be less than or equals to zero";
	/**
	 * The two auto-flush messages together require 0 < eventBufferAutoFlushCount <=
	 * eventBufferMaxCount.
	 */
	public static final String ERROR_MESSAGE_INVALID_AUTOFLUSHCOUNT_ZERO        = "Value of eventBufferAutoFlushCount can not be less than  or equals to zero";
	public static final String ERROR_MESSAGE_INVALID_AUTOFLUSHCOUNT_LARGE       = "Value of eventBufferAutoFlushCount can not be greater than eventBufferMaxCount value";
	public static final String ERROR_MESSAGE_INVALID_CONF_TYPE                   = "Provide a proper confType. It should be either INSTANT or BUFFER";
	public static final String ERROR_MESSAGE_INVALID_EVENT_TYPE                  = "eventType can not be null. Provide a proper eventType";
	/**
	 * The sub type, flow tag, form ID and widget ID messages all state the same 256-character
	 * limit.
	 */
	public static final String ERROR_MESSAGE_INVALID_EVENT_SUB_TYPE              = "eventSubType value is greater than 256 characters. Provide a Event Subtype with at most 256 chars";
	public static final String ERROR_MESSAGE_INVALID_FLOW_TAG                    = "flowTag value is greater than 256 characters. Provide a flowTag with at most 256 chars";
	public static final String ERROR_MESSAGE_INVALID_FORM_ID                     = "formId value is greater than 256 characters. Provide a Form ID with at most 256 chars";
	public static final String ERROR_MESSAGE_INVALID_WIDGET_ID                   = "widgetID value is greater that 256 characters. Provide a widget ID with at most 256 chars";
	public static final String ERROR_MESSAGE_INVALID_BATCH_SIZE                  = "Provide a proper batchSize. It should not be less than 0 and greater then eventBufferMaxCount";
	public static final String ERROR_MESSAGE_UNABLE_TO_FETCH_EVENTS_WITH_REQUESTID    = "Cannot fetch events with requestID from DB";

}
