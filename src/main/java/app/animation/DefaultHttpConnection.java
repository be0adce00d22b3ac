/*
 * Stores request settings and listeners in connect, and start then hands them to a new
 * RequestThread that performs the request in the background. Listener changes and cancellation go
 * to the current worker, and a disconnect cancels it and reports status 1011.
 */
package app.animation;

import java.util.Hashtable;

public final class DefaultHttpConnection implements AsyncHttpConnection
{
	int decodeMode;
	private RequestThread worker;
	private StatusListener statusListener;
	private DataListener dataListener;
	private Hashtable requestParams;
	
	public DefaultHttpConnection()
	{
		
	}

	@Override
	public final void connect(Hashtable params, int dMode, StatusListener listener, DataListener dListener) 
	{
		decodeMode = dMode;
		statusListener = listener;
		this.dataListener = dListener;
		this.requestParams = params;
	}
	
	@Override
	public final void setListeners(StatusListener statusListener, DataListener dataListener) 
	{
		this.statusListener = statusListener;
		this.dataListener = dataListener;
		if (worker != null)
		{
			worker.setListeners(statusListener, dataListener);
		}
	}

	@Override
	public final void onConnected()
	{
		
	}

	@Override
	public final boolean cancel() 
	{
		boolean success = false;
		// Returns true whenever a worker exists, including one that has already finished.
		if (worker != null)
		{
			worker.cancelRequest();
			success = true;
		}
		return success;
	}

	@Override
	public final void onDisconnected() 
	{
		if (worker != null)
		{
			worker.cancelRequest();
		}
		if (statusListener != null)
		{
			statusListener.onStatus(1011, "Connection Failure", -1);
		}
	}

	@Override
	public final boolean start()
	{
		boolean success = false;
		// connect must run first, because configure reads requestParams. Each start creates a new
		// worker and replaces the earlier reference. configure fails when the settings have no
		// url, and in that case no thread starts.
		worker = new RequestThread(this);
		success = worker.configure(requestParams, statusListener, dataListener);
		if (success)
		{
			worker.start();
		}
		return success;
	}
}
