/*
 * Builds one Apache HttpClient request in stages and runs it in the background, reporting the
 * outcome to a ServiceCallback. setRequest must come first, because setHeaders, setHttpHeaders,
 * setBodyParameters and postRequest all work on the request it stores. mContentType, which
 * defaults to JSON, selects how setBodyParameters encodes the body. addHeaders only builds header
 * arrays for setHeaders and does not touch the request.
 */
package com.wellato.sdk.client;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

import android.util.Log;

/**
 * Base service implementation of {@link BaseService} for all network API calls
 * in the SDK.
 * 
 */
abstract class BaseServiceImpl implements BaseService {

	/**
	 * Null until setRequest gets a supported type; each later call replaces it, so one instance
	 * holds one request at a time.
	 */
	private HttpRequestBase mRequest;
	private String mContentType = "application/json";
	private static String TAG = "BaseServiceImpl";

	@Override
	public void setRequest(String urlString, String requestType) {
		// Compares by value; any other type leaves
		// mRequest unchanged.
		if ("POST".equals(requestType)) {
			mRequest = new HttpPost(urlString);
		} else if ("GET".equals(requestType)) {
			mRequest = new HttpGet(urlString);
		} else if ("DELETE".equals(requestType)) {
			mRequest = new HttpDelete(urlString);
		}
	}

	@Override
	public void setContentType(String _contentType) {
		mContentType = _contentType;
	}

	@Override
	public void setHeaders(Header[] header) {
		// Replaces every header already on the request with the given array.
		mRequest.setHeaders(header);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setHttpHeaders(@SuppressWarnings("rawtypes") Map headers) {
		if (headers != null && headers.size() > 0) {
			for (Object _key : headers.keySet()) {
				String key = (String) _key;
				// setHeader overwrites any header of the same name, so map entries win over ones
				// set earlier by setHeaders; keys and values must be Strings or the casts throw.
				mRequest.setHeader(key, (String) headers.get(key));
			}
		}
	}

	@Override
	public void setBodyParameters(Object parameters) {
		if (parameters != null) {
			try {
				if (KonyLogger.isLoggable("KonySdk", Log.DEBUG)) {
					KonyLogger.d(TAG, "Request Parameters : "
							+ parameters.toString());
				}
				// The content type is matched by value as well; any other value sets no body
				// at all.
				if ("application/json".equals(mContentType)) {
					((HttpEntityEnclosingRequestBase) mRequest)
							.setEntity(new StringEntity(parameters.toString()));

				} else if ("application/x-www-form-urlencoded".equals(mContentType)) {
					((HttpEntityEnclosingRequestBase) mRequest)
							.setEntity(new UrlEncodedFormEntity(
									(List<NameValuePair>) parameters));

				}

			} catch (UnsupportedEncodingException e) {

				// An encoding failure is only logged, and the request is left without a body.
				KonyLogger.printStackTrace(e);
			}
		}
	}

	/**
	 * Create an async task and makes the request in the background. After
	 * getting the response, prepares to make a call to the callback to the app
	 * developer.
	 * 
	 */
	protected void postRequest(final ServiceCallback serviceCallBack) {
		// The task is built with the request as it stands now, so all setters must have run before
		// this call.
		RequestAsyncTask mRequestTask = new RequestAsyncTask(mRequest) {

			@Override
			protected void onPostExecute(ServiceResponse mResult) {

				// Success needs both no error from the task and a non-null result; otherwise
				// onFailure gets the error and status code held by the task.
				if ((mErrorResponse == null) && (mResult != null)) {

					JSONObject dataResponse = mResult.getContent();
					serviceCallBack.onSuccess(dataResponse);
				} else {

					if (KonyLogger.isLoggable("KonySdk",
							Log.ERROR)) {
						KonyLogger.e(BaseServiceImpl.TAG, "Failure Response :"
								+ mErrorResponse + "status code : "
								+ statusCode);
					}
					serviceCallBack.onFailure(mErrorResponse, statusCode);
				}
			}

		};
		mRequestTask.execute();

	}

	/**
	 * Type 1 sends app key, secret, JSON content type and a request id; type 2 adds the
	 * Authorization token; type 3 sends only the token as X-Kony-Authorization, with a form
	 * content type and a request id; any other type returns null. Each call generates a fresh
	 * request id.
	 */
	@Override
	public Header[] addHeaders(int type, String token) {

		Header[] header = null;

		switch (type) {

		case 1:

			header = new Header[] {

					new BasicHeader("X-Kony-App-Key",
							KonySettings.appConfiguration
									.get("appkey")),

					new BasicHeader("X-Kony-App-Secret",
							KonySettings.appConfiguration
									.get("appsecret")),

					new BasicHeader("Content-Type",
							"application/json"),

					new BasicHeader("X-Kony-RequestId",
							KonyUtil.generateUUID()), };
			break;

		case 2:
			header = new Header[] {

					new BasicHeader("X-Kony-App-Key",
							KonySettings.appConfiguration
									.get("appkey")),

					new BasicHeader("X-Kony-App-Secret",
							KonySettings.appConfiguration
									.get("appsecret")),

					new BasicHeader("Content-Type",
							"application/json"),

					new BasicHeader("Authorization", token),
					new BasicHeader("X-Kony-RequestId",
							KonyUtil.generateUUID()), };
			break;

		case 3:
			header = new Header[] {

			new BasicHeader("X-Kony-Authorization",
					token),
					new BasicHeader("Content-Type",
							"application/x-www-form-urlencoded"),
					new BasicHeader("X-Kony-RequestId",
							KonyUtil.generateUUID()), };
			break;

		default:
			break;

		}

		return header;
	}

}
