package com.wellato.sdk.callback;

import com.wellato.sdk.common.KonyException;

import org.json.JSONObject;

/**
 * Result of an SDK init: the service document on success.
 */
public interface InitCallback {

	void onSuccess(JSONObject result);

	/**
	 * When fetched by KonyServiceDocument, both methods run on the request thread.
	 */
	void onFailure(KonyException exception);
}
