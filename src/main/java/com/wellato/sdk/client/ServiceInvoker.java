package com.wellato.sdk.client;

import com.wellato.sdk.common.KonyException;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 *	Collects parameters and headers (Optional) for a service call and then
 *	invokes the service.
 *
 */

class ServiceInvoker {
	/**
	 * Both lists stay null until the first add, and null is what reaches RestRequestThread when none
	 * were added.
	 */
	ArrayList<NameValuePair> headers;
	ArrayList<NameValuePair> params;

	public ServiceInvoker() {}

	/**
	 * 
	 * @param key - The name of the parameter 
	 * @param value - value of the parameter
	 * @throws KonyException
	 */
	public void addParam(String key, String value) throws KonyException {
		try {
			if(params == null) {
				params = new ArrayList<NameValuePair>();
			}
			params.add(new BasicNameValuePair(key, value));
		} catch(Exception e) {
			// Any failure is rewrapped with the unknown-exception code; the details are the
			// array's toString, not the stack frames.
			throw new KonyException(e.getMessage(), KonyException.KONYSYNC_EXCEPTION_CODE_UNKNOWNEXCEPTION, e.getStackTrace().toString());
		}
	}

	/**
	 * This method will add the headers to the service.
	 * @param key - unique name of the header.
	 * @param value - value of the header.
	 * @throws KonyException - if the header could not be added.
	 */
	public void addHeader(String key, String value) throws KonyException {
		try {
			if(headers == null) {
				headers = new ArrayList<NameValuePair>();
			}
			headers.add(new BasicNameValuePair(key, value));
		} catch(Exception e) {
			throw new KonyException(e.getMessage(), KonyException.KONYSYNC_EXCEPTION_CODE_UNKNOWNEXCEPTION, e.getStackTrace().toString());
					}
	}

	
	/**
	 * Starts the service call with the collected headers and parameters.
	 * @param url - the service url
	 * @param method - the request method
	 * @param callbackreference - native reference handed back to the callback
	 * @throws KonyException
	 */

	public void invoke(String url, int method,long callbackreference) throws KonyException {
		try{
			// A fresh callback per call; the callback reference is only passed through here for
			// the native handler to use.
			SyncServiceCallback serviceCallback = new SyncServiceCallback();
			RestRequestThread client = new RestRequestThread(url, method, headers, params, callbackreference,serviceCallback);
			// Starts the request; results come back through the callback, not from this method.
			client.start();
		} catch(Exception e){
			throw new KonyException(e.getMessage(), KonyException.KONYSYNC_EXCEPTION_CODE_UNKNOWNEXCEPTION, e.getStackTrace().toString());
		}		
	}
}
