package com.wellato.sdk.services.integration;

import com.wellato.sdk.callback.IntegrationCallback;

import java.util.Hashtable;

/**
 * Operations of one integration service of the service document.
 */
public interface IntegrationService {

	/**
	 * @param operationName the operation, appended to the service URL
	 * @param headers extra request headers, may be null
	 * @param parameters form parameters, may be null
	 */
	void invokeOperationInBackground(String operationName, Hashtable<String, String> headers, Hashtable<String, String> parameters,
			IntegrationCallback callback);
}
