/*
 * Describes a request connection: callers set headers, attributes, caching, redirects and
 * timeouts, call connect, then read the response code, status, error message and the input or
 * error stream, and finally call close.
 */
package app.animation;

import java.io.InputStream;
import java.util.Hashtable;

public interface Connection {

	public void close();

	public void setAttribute(Object key, Object value);

	public void connect();
	
	public InputStream getInputStream();
	
	public InputStream getErrorStream();
	
	public void setHeaders(Hashtable headers);

	public void setHeader(String name, String value);
	
	public String getErrorMessage();
	
	public int getResponseCode();

	public int getStatusCode();
	
	public boolean isSuccess();
	
	public void setUseCaches(boolean useCaches);
	
	public void setFollowRedirects(boolean followRedirects);
	
	public void setConnectTimeout(int timeout);
	
	public void setReadTimeout(int timeout);
}
