/*
 * Turns a provider name into its login URL at construction, then posts the credentials through the
 * base class and maps the reply to a LoginCallback result. On success, KonyUtil stores the token
 * per provider and marks that provider as the last login, which the integration service reads for
 * its header. The constructor refuses to work before a usable service document exists and for
 * providers that document does not list.
 */
package com.wellato.sdk.client;

import com.wellato.sdk.callback.LoginCallback;
import com.wellato.sdk.common.IdentityServiceException;
import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.identity.IdentityService;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Login with one provider of the service document: a POST of the credentials to the provider's
 * URL. The claims token of the reply is kept for the later service calls.
 */
class IdentityServiceImpl extends BaseServiceImpl implements IdentityService {

	private static String TAG = "IdentityServiceImpl";
	private String mProvider;
	private String mLoginUrl;

	public IdentityServiceImpl(String provider) throws KonyException {
		// A null map means no service document has been applied. The reason saved by a failed
		// setAppConfig is preferred over the generic hint.
		if (KonySettings.authConfiguration == null) {
			throw new KonyException(KonySettings.currentException == null ? "Call Init First" : KonySettings.currentException);
		}
		if (provider == null || !KonySettings.authConfiguration.containsKey(provider)) {
			throw new KonyException(KonyException.INVALID_PROVIDER);
		}
		mProvider = provider;
		// Index 0 of a provider entry is its URL and index 1 its type, in the order setAppConfig
		// stores them.
		mLoginUrl = KonySettings.authConfiguration.get(provider).get(0);
	}

	@Override
	public void loginInBackground(Hashtable<String, String> parameters, Hashtable<String, String> headers, final LoginCallback callback) {
		setRequest(mLoginUrl, KonyConstants.REQUEST_TYPE_POST);
		setHeaders(addHeaders(KonyConstants.TYPE_LOGIN, null));
		setHttpHeaders(headers);
		// A null parameter table becomes an empty JSON object rather than no body.
		setBodyParameters(parameters == null ? new JSONObject() : new JSONObject(parameters));
		postRequest(new ServiceCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				Object claims = response.opt(KonyConstants.CLAIMS_TOKEN);
				// The token may be an object with a value field or a plain value. For example,
				// {"value":"abc"} gives abc, the number 42 gives "42", and an absent field gives
				// null, which is a failure.
				String token = (claims instanceof JSONObject) ? ((JSONObject) claims).optString("value", null)
						: (claims == null ? null : claims.toString());
				if (token == null) {
					callback.onFailure(new IdentityServiceException("Login reply has no claims token"));
					return;
				}
				KonyUtil.storeClaimsToken(mProvider, token);
				KonyLogger.d(TAG, "Login successful for provider " + mProvider);
				callback.onSuccess();
			}

			@Override
			public void onFailure(JSONObject errorResponse, int statusCode) {
				// The HTTP status is also used as the code string. The message falls back to the
				// whole error JSON when it has no message field.
				callback.onFailure(new IdentityServiceException(statusCode, String.valueOf(statusCode),
						errorResponse.optString(KonyConstants.MF_CODE, null),
						errorResponse.optString(KonyConstants.ERROR_MESSAGE, errorResponse.toString())));
			}
		});
	}
}
