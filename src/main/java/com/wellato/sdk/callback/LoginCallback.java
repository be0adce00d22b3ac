package com.wellato.sdk.callback;

import com.wellato.sdk.common.IdentityServiceException;

/**
 * Result of a login with an identity provider.
 */
public interface LoginCallback {

	/**
	 * No result is passed; the claims token is already stored when this runs.
	 */
	void onSuccess();

	void onFailure(IdentityServiceException exception);
}
