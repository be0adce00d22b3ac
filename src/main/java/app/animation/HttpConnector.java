/*
 * A script HTTP request is driven by open (stores the upper-cased verb and the URL, readyState 1),
 * setRequestHeader and send, which starts execute on a new thread. execute builds the request,
 * applies the stored headers and cookies, runs it on the shared client, and posts one of three end
 * tasks to the main handler: success, failure, or failure after abort. complete, close and stop
 * each call finish, which sets readyState 4, posts the event's listeners, then loadend's, then the
 * callback. The static connectionManager is shared with HttpRequestClient, which assigns it. open
 * must come before send, since only open sets the URL.
 */
package app.animation;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The request side of the script's HTTP request object (Apache HttpClient). send runs the
 * request on a thread of its own; upload progress and the end of the request reach the script
 * thread as posted tasks: the upload object's listeners get the events, then the callback gets
 * this connector.
 */
public final class HttpConnector extends ResponseTypes implements ProgressListener
{
	/**
	 * Assigned by HttpRequestClient.getClient when it makes the shared client; resetClient shuts
	 * it down and clears it.
	 */
	static ClientConnectionManager connectionManager = null;
	/**
	 * Set in execute just before the request runs; cleared by cleanup.
	 */
	HttpUriRequest currentRequest = null;

	private Function callback;
	private UploadRequest upload;
	private String method = "GET";
	private String url;
	private Hashtable headers = new Hashtable();
	private Object body;
	private MultipartBodyBuilder bodyBuilder;
	/**
	 * Written by abort on the caller's thread and read by the worker thread in execute's catch,
	 * hence volatile.
	 */
	private volatile boolean aborted;
	/**
	 * 0 when created, 1 after open, 3 once the status line arrives, 4 in finish.
	 */
	private int readyState = 0;
	private int status = 0;
	private String responseText;

	public HttpConnector(long handle, Object callback)
	{
		vmPersistent = KonyJSVM.createPersistent(handle);
		// A callback that is not a Function is dropped, so finish posts no callback.
		if (callback instanceof Function)
			this.callback = (Function) callback;
		upload = UploadRequest.createUpload();
	}

	static void resetClient()
	{
		if (connectionManager != null)
			connectionManager.shutdown();
		connectionManager = null;
	}

	public final UploadRequest getUpload()
	{
		return upload;
	}

	public final int getReadyState()
	{
		return readyState;
	}

	public final int getStatus()
	{
		return status;
	}

	public final String getResponseText()
	{
		return responseText;
	}

	public final void open(String method, String url)
	{
		this.method = method.toUpperCase();
		this.url = url;
		readyState = 1;
	}

	public final void setRequestHeader(String name, String value)
	{
		headers.put(name, value);
	}

	/**
	 * data: RequestParams (a form, or multipart when it has files), a DataSource (one file part),
	 * a String, or null.
	 */
	public final void send(Object data)
	{
		// The body is kept so retry can send it again; aborted is cleared so an abort of an
		// earlier send does not turn this one's failure into an abort.
		body = data;
		aborted = false;
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				execute();
			}
		}).start();
	}

	private HttpEntity buildEntity() throws IOException
	{
		HttpEntity entity = null;
		// RequestParams without files becomes a UTF-8 form; RequestParams with files, or a
		// DataSource, becomes multipart; any other non-null body is sent as its toString text;
		// null sends no entity.
		if (body instanceof RequestParams && ((RequestParams) body).getFileBodies() == null)
		{
			entity = new UrlEncodedFormEntity(((RequestParams) body).getParams(), "UTF-8");
		}
		else if (body instanceof RequestParams || body instanceof DataSource)
		{
			// Kept in the field so cleanup can close its streams.
			bodyBuilder = new MultipartBodyBuilder();
			if (body instanceof DataSource)
				bodyBuilder.setSingleBody((DataSource) body);
			else
				bodyBuilder.setParams((RequestParams) body);
			// The wrapper reports written bytes to onProgress, so only multipart bodies give
			// upload progress.
			entity = new ProgressEntityWrapper(bodyBuilder.buildEntity(), this);
		}
		else if (body != null)
		{
			entity = new StringEntity(body.toString(), "UTF-8");
		}
		return entity;
	}

	private void execute()
	{
		Runnable end;
		try
		{
			HttpUriRequest request;
			// Only GET skips the body; every other verb, whatever it is, gets an entity-enclosing
			// request that reports that verb.
			if (method.equals("GET"))
			{
				request = new HttpGet(url);
			}
			else
			{
				final String verb = method;
				HttpEntityEnclosingRequestBase post = new HttpEntityEnclosingRequestBase() {
					@Override
					public String getMethod()
					{
						return verb;
					}
				};
				post.setURI(URI.create(url));
				post.setEntity(buildEntity());
				request = post;
			}
			for (Enumeration e = headers.keys(); e.hasMoreElements();)
			{
				String name = (String) e.nextElement();
				request.setHeader(name, (String) headers.get(name));
			}
			currentRequest = request;
			// loadstart listeners are posted to the main handler before the request runs, so they
			// may run while it is in flight.
			fire("loadstart");
			DefaultHttpClient client = HttpRequestClient.getClient();
			client.setCookieStore(ApacheCookieBridge.loadCookiesFor(url));
			HttpResponse response = client.execute(request);
			status = response.getStatusLine().getStatusCode();
			readyState = 3;
			// The whole body is read as UTF-8 on the worker thread; a response without an entity
			// leaves responseText null.
			responseText = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
			end = new DisposeAndCompleteTask(this);
		}
		catch (Exception ex)
		{
			// Any exception lands here, including ones from buildEntity or from reading the body.
			end = aborted ? (Runnable) new DisposeAndStopTask(this) : new DisposeAndCloseTask(this);
		}
		if (connectionManager != null)
			new IdleConnectionCloser().run();
		// Posting the end task makes finish and the callback run on the main handler's thread.
		KonyMain.getHandler().post(end);
	}

	/** Runs each upload listener of the event on the script thread. */
	private void fire(String event)
	{
		ArrayList listeners = upload == null ? null : upload.getListeners(event);
		for (int i = 0; listeners != null && i < listeners.size(); i++)
			KonyMain.getHandler().post(new SilentFunctionInvoker(this, listeners.get(i)));
	}

	@Override
	public final void onProgress(long written, long total)
	{
		// Runs on the worker thread while the entity is written; each progress listener gets its
		// own message carrying the upload, the bytes written and the total.
		ArrayList listeners = upload == null ? null : upload.getListeners("progress");
		for (int i = 0; listeners != null && i < listeners.size(); i++)
		{
			Message msg = Message.obtain();
			msg.obj = listeners.get(i);
			Bundle bundle = new Bundle(3);
			bundle.putSerializable("key0", upload);
			bundle.putSerializable("key1", Double.valueOf(written));
			bundle.putSerializable("key2", Double.valueOf(total));
			msg.setData(bundle);
			KonyMain.getHandler().post(new MessageDispatcher(this, msg));
		}
	}

	private void finish(String event)
	{
		// readyState is set first so listeners and the callback read 4.
		readyState = 4;
		fire(event);
		fire("loadend");
		if (callback != null)
			KonyMain.getHandler().post(new FunctionInvoker(this, callback));
	}

	@Override
	final void cleanup()
	{
		if (bodyBuilder != null)
			bodyBuilder.closeStreams();
		bodyBuilder = null;
		currentRequest = null;
	}

	/** The response arrived. */
	@Override
	final void complete(long context)
	{
		finish("load");
	}

	/** The request failed. */
	final void close(long context)
	{
		finish("error");
	}

	/** The request was aborted. */
	final void stop(long context)
	{
		finish("abort");
	}

	/** Sends the same request again. */
	@Override
	final void retry(long context)
	{
		// Same verb, URL and headers; a new worker thread.
		send(body);
	}

	/** Aborts the running request from a thread of its own, as the abort may block. */
	@Override
	public final void abort()
	{
		// Set before the aborter starts, so the failure it causes in execute is reported as abort.
		aborted = true;
		new Thread(new RequestAborter(this)).start();
	}
}
