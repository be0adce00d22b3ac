package com.wellato.sdk.client;

import java.util.Map;

import org.apache.http.Header;

/**
 * A request being built: URL and method, content type, headers and body.
 */
interface BaseService {

	/**
	 * requestType is a method constant such as KonyConstants.REQUEST_TYPE_POST.
	 */
	void setRequest(String urlString, String requestType);

	void setContentType(String contentType);

	void setHeaders(Header[] header);

	void setHttpHeaders(@SuppressWarnings("rawtypes") Map headers);

	void setBodyParameters(Object parameters);

	/**
	 * @param type 1 app key and secret, 2 with Authorization token, 3 with X-Kony-Authorization token
	 */
	Header[] addHeaders(int type, String token);
}
