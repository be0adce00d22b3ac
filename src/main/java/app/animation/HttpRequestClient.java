package app.animation;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * The HttpClient shared by the script request objects: http plain, https over TlsSocketFactory
 * with the trust and host name settings of when it is made. resetClient drops it, so the next
 * request makes one with the current settings.
 */
final class HttpRequestClient
{
	private static DefaultHttpClient client = null;

	static synchronized DefaultHttpClient getClient()
	{
		// Built lazily. The method is synchronized so that concurrent sends share one client and
		// one connection manager.
		if (client == null)
		{
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", TlsSocketFactory.getSocketFactory(), 443));
			HttpParams params = new BasicHttpParams();
			// Also stored on HttpConnector, so that its resetClient can shut the manager down.
			HttpConnector.connectionManager = new ThreadSafeClientConnManager(params, registry);
			client = new DefaultHttpClient(HttpConnector.connectionManager, params);
		}
		return client;
	}

	static synchronized void resetClient()
	{
		// Only the client is cleared. The connection manager stays until HttpConnector.resetClient
		// shuts it down.
		client = null;
	}
}
