package com.wellato.sdk.client;

import org.apache.http.StatusLine;
import org.json.JSONObject;

/**
 * An HTTP reply: its body as JSON and its status line.
 */
interface ServiceResponse {

	/**
	 * @return the body as a JSON object, null when the body is not one
	 */
	JSONObject getContent();

	/**
	 * Status line of the reply, holding the HTTP status code and reason phrase.
	 */
	StatusLine getStatus();
}
