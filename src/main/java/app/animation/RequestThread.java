/*
 * Performs one HTTP request on its own thread. configure copies the url, cookies, headers, params
 * and method out of a Lua parameter table. run opens a secure or plain Connection, applies those
 * settings, reads the body line by line as UTF-8 and passes each line to the data listener.
 * Failures reach the status listener with code 1012 for an unsuccessful connection, 1015 for a
 * missing input stream and 1002 for an I/O error. cancelRequest clears the running flag, which
 * stops reading between lines.
 */
package app.animation;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

final class RequestThread extends Thread
{
	private StatusListener statusListener;
	private DataListener dataListener;
	/**
	 * Volatile because cancelRequest runs on another thread while run checks this flag between
	 * lines.
	 */
	private volatile boolean running = true;
	private String URL;
	private Hashtable headers;
	private Hashtable params;
	/**
	 * Defaults to 0 and becomes 1 only when the method setting is get.
	 */
	private int method = 0;
	private String cookieHeader = "";
	private Connection connection;

	private DefaultHttpConnection owner;
	
	RequestThread(DefaultHttpConnection connection)
	{
		super();
		this.owner = connection;
	}
	
	public final synchronized void setListeners(StatusListener statusListener, DataListener dataListener)
	{
		this.statusListener = statusListener;
		this.dataListener = dataListener;
	}
	
	public final boolean configure(Hashtable parameters, StatusListener listener, DataListener dListener) 
	{
		boolean success = false;
		
		Object url = parameters.get("url");
		
		// A missing url, whether Java null or the Lua nil marker, makes configure return false and
		// leaves every other setting unchanged.
		if ((url != null) && (url != LuaNil.nil))
		{
			success = true;
			URL = (String) url;
			Object cookie = parameters.get("cookie");
			if ((cookie != null) && (cookie != LuaNil.nil))
			{
				Hashtable cookieHeaders = ((LuaTable) cookie).map;
				if ((cookieHeaders != null) && (cookieHeaders.size() > 0))
				{
					Enumeration headerList = cookieHeaders.keys();
					String value = "";
					String key = "";
					cookieHeader = "";
					// Joins the cookie entries as key=value pairs separated by semicolons, so
					// {a:1, b:2} becomes a=1;b=2 in the table's enumeration order. The size check
					// above ensures there is at least one key before the do-while starts. Keys and
					// values must be Strings, or the casts throw.
					do
					{
						key = (String) headerList.nextElement();
						value = (String) cookieHeaders.get(key);
						
						cookieHeader += key + "=" + value;
						if (headerList.hasMoreElements())
							cookieHeader += ";";
					}
					while (headerList.hasMoreElements());
				}
			}
			Object httpHeaders = parameters.get("headers");
			if ((httpHeaders != null) && (httpHeaders != LuaNil.nil))
			{
				headers = ((LuaTable) httpHeaders).map;
			}
			
			Object httpParams = parameters.get("params");
			if ((httpParams != null) && (httpParams != LuaNil.nil))
			{
				params = ((LuaTable) httpParams).map;
			}
			
			Object httpMethod = parameters.get("method");
			if ((httpMethod != null) && (httpMethod != LuaNil.nil))
			{
				String methodStr = (String) httpMethod;
				// Any method other than get, compared without regard to case, leaves the code at
				// 0.
				if (methodStr.equalsIgnoreCase("get"))
					method = 1;
			}
			statusListener = listener;
			dataListener = dListener;
		}
		return success;
	}
	
	public final void cancelRequest()
	{
		running = false;
	}
	
	@Override
	public final void run()
	{
		InputStreamReader reader = null;
		InputStream inputStream = null;
		BufferedReader bReader = null;
		String response = null;
		
		// The alternate-connection setting chooses a secure or plain connection.
		if (com.solvavo.js.api.ApiConfig.useAlternateConnection)
		{
			connection = new SecureConnection(URL);
		}
		else
			connection = new HttpConnection(URL);
		
		if ((headers != null) && (headers.size() > 0))
		{
			Enumeration headerList = headers.keys();
			String key = "";
			String value = "";
			while (headerList.hasMoreElements())
			{
				key = (String) headerList.nextElement();
				value = (String) headers.get(key);
				connection.setHeader(key, value);
			}
		}
		// The Cookie header is always set, and it is empty when no cookies were configured.
		connection.setHeader("Cookie", cookieHeader);
		
		if ((params != null) && (params.size() > 0))
		{
			Enumeration httpParams = params.keys();
			String key = "";
			String value = "";
			while (httpParams.hasMoreElements())
			{
				key = (String) httpParams.nextElement();
				value = (String) params.get(key);
				connection.setAttribute(key, value);
			}
		}
		
		long startTime = 0;
		
		try 
		{
			connection.setConnectTimeout(method);
			
			connection.connect();
			if (connection.isSuccess())
			{
				inputStream = connection.getInputStream();
				if (inputStream != null)
				{
					reader = new InputStreamReader(inputStream, "UTF-8");
					bReader = new BufferedReader(reader);
					startTime = System.currentTimeMillis();
					// Reading ends at end of stream or when running is cleared, and a cancel takes
					// effect only after the current readLine returns.
					while (running)
					{
						response = bReader.readLine();
						if (response != null)
						{
							// Each line is delivered with code 0 and without its line terminator.
							if (dataListener != null)
							{
								// decode mode 1 converts each line before delivery
								dataListener.onData(0, (owner.decodeMode == 1) ? com.solvavo.android.NativeUtils.urlDecode(response) : response);
							}
						}
						else 
							break;
					}
				}
				else if (statusListener != null)
					statusListener.onStatus(1015, connection.getErrorMessage(), connection.getStatusCode());
			}
			else if (statusListener != null)
				statusListener.onStatus(1012, connection.getErrorMessage(), connection.getStatusCode());
		} 
		catch (IOException e) 
		{
			// I/O errors from connect or from reading report code 1002 along with the exception
			// message.
			if (statusListener != null)
				statusListener.onStatus(1002, e.getMessage(), connection.getStatusCode());
		}
		finally
		{
			// Runs on every path: it closes the connection, clears running, and then closes the
			// readers from the outermost inward. A failure while closing only prints a stack
			// trace.
			connection.close();	
			running = false;
			try
			{
				if (bReader != null) 
					bReader.close();
				
				if (reader != null) 
					reader.close();
				
				if (inputStream != null) 
					inputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
