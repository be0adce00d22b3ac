/*
 * Asynchronous HTTP request contract: connect stores the settings, start runs the request, and
 * cancel stops it, with results reported through status and data listeners.
 */
package app.animation;

import java.util.Hashtable;

public interface AsyncHttpConnection extends ConnectionListener
{
	public boolean start();
	public boolean cancel();
	public void setListeners(StatusListener listener, DataListener dListener);
	public void connect(Hashtable parameters, int decodeMode, StatusListener listener, DataListener dListener);
}
