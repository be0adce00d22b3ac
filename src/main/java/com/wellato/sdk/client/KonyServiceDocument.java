/*
 * Sends one POST to the given URL through RestRequestThread, with TYPE_LOGIN headers and an empty
 * JSON body. A JSON reply goes to the init callback unchanged; an error reply becomes a
 * KonyException.
 */
package com.wellato.sdk.client;

import com.wellato.sdk.callback.InitCallback;
import com.wellato.sdk.common.KonyException;

import org.json.JSONObject;

/**
 * Fetches the service document with a POST carrying the app key and secret; the callback runs on
 * the request thread.
 */
class KonyServiceDocument implements ServiceDoc {

	private static String TAG = "KonyServiceDocument";

	@Override
	public void fetchConfigFile(String serviceUrl, final InitCallback initCallback) {
		try {
			RestRequestThread mRestClient = new RestRequestThread(serviceUrl, KonyConstants.REQUEST_TYPE_POST, KonyConstants.CONTENT_TYPE_JSON,
					new ServiceCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							initCallback.onSuccess(response);
						}

						@Override
						public void onFailure(JSONObject errorResponse, int statusCode) {
							// Without an error body, the message and code come from the status;
							// for example, 404 gives a message ending in 404 and the code "404".
							// The message is also stored so that later service constructors can
							// report it.
							String message = (errorResponse != null) ? errorResponse.optString(KonyConstants.ERROR_MESSAGE,
									errorResponse.toString()) : "Service document request failed, status " + statusCode;
							KonySettings.currentException = message;
							initCallback.onFailure(new KonyException(message,
									(errorResponse != null) ? errorResponse.optString(KonyConstants.ERROR_CODE, "" + statusCode) : "" + statusCode));
						}
					});
			mRestClient.setHeaders(KonyConstants.TYPE_LOGIN, null);
			mRestClient.setBodyParameters(new JSONObject());
			mRestClient.executeAsync();
		} catch (KonyException e) {
			// Creating or configuring the request failed before anything was sent, and the
			// callback still receives the failure.
			KonyLogger.e(TAG, "Unable to fetch the service document: " + e.getMessage());
			initCallback.onFailure(e);
		}
	}
}
