package com.wellato.sdk.client;

import org.json.JSONObject;

/**
 * Outcome of one REST call: the reply JSON, or the error JSON with the HTTP status.
 */
interface ServiceCallback {

	void onSuccess(JSONObject response);

	/**
	 * statusCode is the HTTP status of the failed reply that errorResponse came with.
	 */
	void onFailure(JSONObject errorResponse, int statusCode);
}
