package com.wellato.sdk.callback;

import com.wellato.sdk.common.MessagingServiceException;

import org.json.JSONObject;

/**
 * Result of a messaging subscription, location or read-mark request.
 */
public interface MessagingCallback {

	void onSuccess(JSONObject result);

	/**
	 * Every messaging request failure arrives as a MessagingServiceException.
	 */
	void onFailure(MessagingServiceException exception);
}
