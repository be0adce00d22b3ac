/*
 * Exception for the messaging service that passes only a message to its superclass.
 */
package com.wellato.sdk.common;

public class MessagingServiceException extends KonyException {

	private static final long serialVersionUID = 1L;

	public MessagingServiceException(String message) {
		super(message);
	}

}
