/*
 * Holds the status line and the parsed body of an Apache HTTP response. A streamed entity is
 * consumed in the constructor, so it cannot be read again from the original response afterwards.
 */
package com.wellato.sdk.client;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Reads the body of an Apache HTTP response once, when it is created.
 */
class ServiceResponseImpl implements ServiceResponse {

	private static String TAG = "ServiceResponseImpl";
	private StatusLine mStatus;
	private JSONObject mContent = null;

	public ServiceResponseImpl(HttpResponse response) {
		mStatus = response.getStatusLine();
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			try {
				// Any read or parse failure, including an empty body or a JSON array, leaves the
				// content null while the status is still kept.
				mContent = new JSONObject(EntityUtils.toString(entity, "UTF-8"));
			} catch (Exception e) {
				KonyLogger.d(TAG, "Response is not a JSON object: " + e.getMessage());
			}
		}
	}

	@Override
	public JSONObject getContent() {
		return mContent;
	}

	@Override
	public StatusLine getStatus() {
		return mStatus;
	}
}
