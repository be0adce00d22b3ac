package com.wellato.sdk.callback;

import com.wellato.sdk.common.IntegrationServiceException;

import org.json.JSONObject;

/**
 * Result of an integration service operation: the operation's JSON reply on success.
 */
public interface IntegrationCallback {

	void onSuccess(JSONObject result);

	/**
	 * The exception carries the reply's opstatus, error code and message.
	 */
	void onFailure(IntegrationServiceException exception);
}
