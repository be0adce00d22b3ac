package com.wellato.sdk.client;

import com.wellato.sdk.callback.InitCallback;

/**
 * Fetches the service document of the app.
 */
public interface ServiceDoc {

	/**
	 * Loads the document from serviceUrl and reports the outcome to initCallback.
	 */
	void fetchConfigFile(String serviceUrl, InitCallback initCallback);
}
