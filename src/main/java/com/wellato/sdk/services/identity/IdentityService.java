package com.wellato.sdk.services.identity;

import com.wellato.sdk.callback.LoginCallback;

import java.util.Hashtable;

/**
 * Login with one identity provider of the service document.
 */
public interface IdentityService {

	/**
	 * @param parameters credentials sent as the JSON body, may be null
	 * @param headers extra request headers, may be null
	 */
	void loginInBackground(Hashtable<String, String> parameters, Hashtable<String, String> headers, LoginCallback callback);
}
