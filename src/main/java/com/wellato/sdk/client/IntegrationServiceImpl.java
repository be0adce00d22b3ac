/*
 * Resolves a service name to its URL from the service document at construction. For each operation
 * it builds a URL-encoded form POST and passes the reply to an IntegrationCallback. The
 * authorization header carries the claims token stored for the last login provider, so it follows
 * whichever login succeeded most recently. Failures are mapped field by field into an
 * IntegrationServiceException.
 */
package com.wellato.sdk.client;

import com.wellato.sdk.callback.IntegrationCallback;
import com.wellato.sdk.common.IntegrationServiceException;
import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.integration.IntegrationService;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Operations of one integration service: a form POST to the service URL plus "/" and the
 * operation, with the claims token of the last login. A reply with opstatus 0 is a success.
 */
class IntegrationServiceImpl extends BaseServiceImpl implements IntegrationService {

	private String mServiceUrl;

	public IntegrationServiceImpl(String serviceName) throws KonyException {
		// A null map covers both an init that has not succeeded and a document without the
		// integration section. In both cases the message is the stored reason or the init hint.
		if (KonySettings.integrationConfiguration == null) {
			throw new KonyException(KonySettings.currentException == null ? "Call Init First" : KonySettings.currentException);
		}
		if (serviceName == null || !KonySettings.integrationConfiguration.containsKey(serviceName)) {
			throw new KonyException(KonyException.INVALID_SERVICE_NAME);
		}
		mServiceUrl = KonySettings.integrationConfiguration.get(serviceName);
	}

	@Override
	public void invokeOperationInBackground(String operationName, Hashtable<String, String> headers, Hashtable<String, String> parameters,
			final IntegrationCallback callback) {
		// Each table entry becomes one form pair, and a null table sends an empty form. Hashtable
		// iteration order is not fixed, so the field order in the body can vary.
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		if (parameters != null) {
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				form.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		// The operation name is appended as given; for example, a service URL ending in /svc with
		// operation getItems gives /svc/getItems.
		setRequest(mServiceUrl + "/" + operationName, KonyConstants.REQUEST_TYPE_POST);
		setContentType(KonyConstants.CONTENT_TYPE_URL_ENCODED);
		setHeaders(addHeaders(KonyConstants.TYPE_INTEGRATION, KonyUtil.getClaimsToken(KonyUtil.getLastLoginProvider())));
		setHttpHeaders(headers);
		setBodyParameters(form);
		postRequest(new ServiceCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				callback.onSuccess(response);
			}

			@Override
			public void onFailure(JSONObject errorResponse, int statusCode) {
				// Alternative error fields are tried first: errcode before ERROR_CODE, and errmsg
				// before ERROR_MESSAGE. A missing opstatus reads as 0.
				callback.onFailure(new IntegrationServiceException(errorResponse.optInt("opstatus"),
						errorResponse.optString(KonyConstants.MF_CODE, null),
						errorResponse.optString("errcode", errorResponse.optString(KonyConstants.ERROR_CODE)),
						errorResponse.optString("errmsg", errorResponse.optString(KonyConstants.ERROR_MESSAGE))));
			}
		});
	}
}
