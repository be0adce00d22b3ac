package com.wellato.sdk.callback;

import com.wellato.sdk.common.MessagingServiceException;

import org.json.JSONObject;

/**
 * Result of a message fetch: the message list or the content of one message.
 */
public interface MessageContentCallback {

	/**
	 * One callback serves both the list fetch and the single-message fetch, so the JSON shape
	 * depends on the request.
	 */
	void onSuccess(JSONObject result);

	void onFailure(MessagingServiceException exception);
}
