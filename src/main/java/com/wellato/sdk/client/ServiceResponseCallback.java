package com.wellato.sdk.client;

import org.json.JSONObject;

/**
 * Raw outcome of a request: a response on success, else the error JSON; always the status code.
 */
interface ServiceResponseCallback {

	/**
	 * Check response first; errorResponse explains a failure, and statusCode is set either way.
	 */
	void onResponse(ServiceResponse response, JSONObject errorResponse, int statusCode);
}
