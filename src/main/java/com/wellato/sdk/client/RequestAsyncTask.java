/*
 * Runs one HTTP request in the background and sorts the outcome into either a success response or
 * an error JSON object. doInBackground calls postRequest synchronously, and the callback it passes
 * copies the response, error object and status code into fields. The task's result is then
 * mResponse, which is null whenever an error was reported, while subclasses can read
 * mErrorResponse and statusCode. postRequest checks connectivity, logs masked headers at debug
 * level, and executes the request with a cookie store chosen by URL. It maps HTTP status, the
 * body's opstatus and each exception type to a response or to a message/errorCode pair.
 */
package com.wellato.sdk.client;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is internal class used by Kony SDK runtime. Can be ignored
 *
 */
abstract class RequestAsyncTask extends AsyncTask<Void, Void, ServiceResponse> {
	private static String TAG = "RequestAsyncTask";
	protected JSONObject mErrorResponse = null;
	private ServiceResponse mResponse = null;
    protected int statusCode;

	private HttpRequestBase mRequest;

	public RequestAsyncTask(HttpRequestBase request) {
		mRequest = request;
	}

	@Override
	public ServiceResponse doInBackground(Void... params) {
		postRequest(mRequest, new ServiceResponseCallback() {
			@Override
			public void onResponse(ServiceResponse response,
                                   JSONObject errorResponse, int statusCode) {
                mResponse = response;
                mErrorResponse = errorResponse;
                RequestAsyncTask.this.statusCode = statusCode;
			}
		});
		return mResponse;
	}

	/**
	 * Yields 0 both when the key is absent and when its value cannot be read as an int, so either
	 * case counts as success.
	 */
	private int getOpstatus(JSONObject content) {
		int opstatus = 0;
		if (content.has("opstatus")) {
			try {
				opstatus = content.getInt("opstatus");
			} catch (JSONException e) {
				KonyLogger.printStackTrace(e);
			}
		}
		return opstatus;
	}

	/**
	 * Callers pass mRequest, and the body also reads the field directly, so both refer to the same
	 * request.
	 */
	private void postRequest(HttpRequestBase request,
                             ServiceResponseCallback serviceResponseCallback) {
		HttpResponse response;
		if (request == null) {
			throw new IllegalArgumentException("Request can not be null");
		}
		// With no active network nothing is sent, and the else branch reports errorCode 1011.
		if(KonyUtil.isNetworkActive()){

		    if(KonyLogger.isLoggable("KonySdk", 3)) {
                KonyLogger.d(TAG, "Request URL is : " + mRequest.getURI());
                KonyLogger.d(TAG, "Request Method is : " + mRequest.getMethod());
            }
			
			if(KonyLogger.isLoggable("KonySdk", 3)) {
                Header mRequestHeaders[] = mRequest.getAllHeaders();
                if (mRequestHeaders != null) {
                    for (Header mRequestHeader : mRequestHeaders) {
                        // Header values are logged masked, since they may carry keys, secrets,
                        // tokens or cookies.
                        if (mRequestHeader.getName().equals("X-Kony-App-Key")
                                || mRequestHeader.getName().equals("X-Kony-App-Secret")) {
                            KonyLogger.d(TAG, "Request Header Key is : " + mRequestHeader.getName()
                                    + " Request Header Value is : " + KonyUtil.maskTheString(mRequestHeader.getValue()));
                        } else {
                            KonyLogger.d(TAG, "Request Header Key is : " + mRequestHeader.getName()
                                    + " Request Header Value is : " + KonyUtil.maskTheString(mRequestHeader.getValue()));
                        }
                    }
                }
            }
			try {				
				HttpClient httpClient;
				// A new client is built for every call, so cookies persist across requests only
				// through the store fetched for this request's full URI string.
				httpClient = new DefaultHttpClient();
				((DefaultHttpClient) httpClient).setCookieStore(KonyCookieSyncManager.getCookieStore(mRequest.getURI()
						.toString()));
				response = httpClient.execute(mRequest);
				
				if(KonyLogger.isLoggable("KonySdk", 3)) {
	                Header responseHeaders[] = response.getAllHeaders();
	                if (responseHeaders != null) {
	                    for (Header responseHeader : responseHeaders) {
	                        KonyLogger.d(TAG, "Response Header Key is : " + responseHeader.getName()
	                                + " Response Header Value is : " + KonyUtil.maskTheString(responseHeader.getValue()));
	                    }
	                }
				}
                ServiceResponse serviceFilterResponse = new ServiceResponseImpl(response);
				// Any code other than 200, including other 2xx codes, takes the error branch
				// below.
				int responseCode = serviceFilterResponse.getStatus().getStatusCode();
				if (KonyLogger.isLoggable("KonySdk", 3)) {
					KonyLogger.d(TAG, "The Response Code" + responseCode);
				}
				if (responseCode != 200) {
					JSONObject errorArg = serviceFilterResponse.getContent();
                    // When the body yields no JSON content, an error object is built from the
                    // status, so a 503 gives errorCode "503" with the message "Invalid JSON
                    // Format".
                    if (errorArg == null) {
                        errorArg = new JSONObject();
                        errorArg.put("message", "Invalid JSON Format");
                        errorArg.put("errorCode", responseCode + "");
                    }
					if (serviceResponseCallback != null && errorArg != null) {
						serviceResponseCallback.onResponse(null, errorArg, responseCode);
					}
				} else if (serviceResponseCallback != null) {
                    JSONObject serviceResponse = serviceFilterResponse.getContent();
					if (KonyLogger.isLoggable("KonySdk", 3)) {
						KonyLogger.d(TAG, "The success Response" + serviceResponse);
					}
					// A 200 reply whose body carries a nonzero opstatus, such as
					// {"opstatus":8009}, is passed on as an error object together with status 200.
					if (getOpstatus(serviceResponse) == 0) {
						serviceResponseCallback.onResponse(serviceFilterResponse,
								null, responseCode);
					} else {
						serviceResponseCallback.onResponse(null,
								serviceResponse, responseCode);
					}
				}
			} catch (ClientProtocolException e) {
				if (KonyLogger.isLoggable("KonySdk", 6)
						&& e != null) {
					KonyLogger.e(TAG,
									"The ClientProtocolException in Request AsyncTask"
											+ e.getMessage());
				}
				JSONObject pJsonArg = new JSONObject();
				try {
					pJsonArg.put("message", "Request Failed.");
					pJsonArg.put("errorCode", "1012");
				} catch (JSONException e2) {
					KonyLogger
							.d(TAG,
									"The ClientProtocolException in Request AsyncTask");
				}
				if (serviceResponseCallback != null && pJsonArg != null) {
					// The status passed here is the statusCode field, which is 0 on a fresh task
					// because no response code has been recorded.
					serviceResponseCallback.onResponse(null, pJsonArg,
							statusCode);
				}
			} catch (IOException e) {
				if (KonyLogger.isLoggable("KonySdk", 6)
						&& e != null) {
					KonyLogger
							.e(TAG, "The IOException in Request AsyncTask" + e.getMessage());
				}
				JSONObject pJsonArg = new JSONObject();
				try {
					pJsonArg.put("message", "Unknown Error occured");
					pJsonArg.put("errorCode", "1000");
				} catch (JSONException e2) {
					KonyLogger
							.d(TAG,
									"The ClientProtocolException in Request AsyncTask");
				}
				if (serviceResponseCallback != null && pJsonArg != null) {
					serviceResponseCallback.onResponse(null, pJsonArg,
                            statusCode);
				}
			} catch (IllegalArgumentException e) {
				if (KonyLogger.isLoggable("KonySdk", 6)
						&& e != null) {
					KonyLogger
							.e(TAG,
									"The IllegalArgumentException in Request AsyncTask"
											+ e.getMessage());
				}
				JSONObject pJsonArg = new JSONObject();
				try {
					pJsonArg.put("message", "Invalid input url. Please check the url");
					pJsonArg.put("errorCode", "1005");
				} catch (JSONException e2) {
					KonyLogger
							.d(TAG,
									"The IllegalArgumentException in Request AsyncTask");
				}
				if (serviceResponseCallback != null && pJsonArg != null) {
					serviceResponseCallback.onResponse(null, pJsonArg,
							statusCode);
				}
			} catch (Exception e) {
				if (KonyLogger.isLoggable("KonySdk", 6) && e != null) {
					KonyLogger.e(TAG, "The Exception in Request AsyncTask" + e.getMessage());
				}
				// The message may be null, and the errorCode is the statusCode field as a string,
				// for example "0".
				String exceptionerrmessage = e.getMessage();
				String statusCodeStr = 	statusCode + "";
				JSONObject pJsonArg = new JSONObject();
				try {
					pJsonArg.put("message", exceptionerrmessage);
					pJsonArg.put("errorCode", statusCodeStr);
				} catch (JSONException e2) {
					KonyLogger.d(TAG, "The Exception in Request AsyncTask");
				}
				if (serviceResponseCallback != null && pJsonArg != null) {
					serviceResponseCallback.onResponse(null, pJsonArg,
							statusCode);
				}
			}

        } else {
			// The connectivity error is reported whenever a callback is present, and its status is
			// the field's current value.
			JSONObject pJsonArg = new JSONObject();
			try {
				pJsonArg.put("message",
						"Device has no WIFI or mobile connectivity. Please try the operation after establishing connectivity.");
				pJsonArg.put("errorCode", "1011");
			} catch (JSONException e2) {
				KonyLogger.d(TAG, e2.getMessage());
			}
			if (serviceResponseCallback != null) {
				serviceResponseCallback.onResponse(null, pJsonArg, statusCode);
			}
		}
	}
}
