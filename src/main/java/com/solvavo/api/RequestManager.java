package com.solvavo.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import app.animation.AltConnectionThread;
import app.animation.HttpConnection;
import app.animation.ResponseTask;
import app.animation.ServiceTracker;

/**
 * Sends the runtime's HTTP requests in the background and reports them to a ResponseTask on the
 * given handler's thread; also answers whether the device has a network.
 */
public final class RequestManager
{
  /** Network type for "any network" in the checks, beside ConnectivityManager's types. */
  private static final int TYPE_ANY = 3;
  private static RequestManager instance = null;

  /**
   * Synchronized so that concurrent first calls all share one instance.
   */
  public static synchronized RequestManager getInstance()
  {
    if (instance == null)
    {
      instance = new RequestManager();
    }
    return instance;
  }

  /**
   * params gives the request parameters as Map entries; options holds "method" ("get" sends them
   * in the query, else a POST form) and "timeout" in seconds.
   */
  public final void sendRequest(String url, Iterator params, Hashtable headers, Hashtable options,
                                Handler handler, ResponseTask callback)
  {
    HttpConnection connection = new HttpConnection(url);
    connection.setHeaders(options);
    if (headers != null)
    {
      for (Enumeration e = headers.keys(); e.hasMoreElements();)
      {
        // Header names must be Strings. Each value is sent as its toString text.
        String name = (String)e.nextElement();
        connection.setHeader(name, headers.get(name).toString());
      }
    }
    while (params != null && params.hasNext())
    {
      // Every element of params must be a Map.Entry, or this cast throws ClassCastException.
      Map.Entry entry = (Map.Entry)params.next();
      connection.setAttribute(entry.getKey(), entry.getValue());
    }
    // Each request runs on its own new thread, and the outcome reaches callback through handler.
    new AltConnectionThread(connection, handler, callback).start();
  }

  /** Type 3 is any network; otherwise a ConnectivityManager network type. */
  public static boolean isNetworkAvailable(int type)
  {
    // Because 3 is taken here, ConnectivityManager's own type 3 cannot be queried through this
    // method.
    if (type == TYPE_ANY)
    {
      ConnectivityManager manager = (ConnectivityManager)KonyMain.getAppContext()
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      // A missing service or no active network counts as not connected.
      NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
      return info != null && info.isConnected();
    }
    return isNetworkConnected(type);
  }

  public static boolean isNetworkConnected(int type)
  {
    ConnectivityManager manager = (ConnectivityManager)KonyMain.getAppContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager == null ? null : manager.getNetworkInfo(type);
    // Types the device does not have give null info, which counts as not connected.
    return info != null && info.isConnected();
  }

  /** Puts the response's url, code, headers and integrity status under "httpresponse". */
  final void appendHttpInfo(LuaTable output, HashMap httpInfo)
  {
    if (httpInfo != null)
    {
      output.setTable("httpresponse", toTable(httpInfo));
    }
  }

  private static LuaTable toTable(Map map)
  {
    LuaTable table = new LuaTable();
    for (Iterator it = map.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry entry = (Map.Entry)it.next();
      Object value = entry.getValue();
      // Nested maps are converted recursively. Numbers are widened to Double, so a code of 200
      // becomes 200.0.
      if (value instanceof Map)
      {
        value = toTable((Map)value);
      }
      else if (value instanceof Number)
      {
        value = Double.valueOf(((Number)value).doubleValue());
      }
      // Entries with a null key are left out.
      if (entry.getKey() != null)
      {
        table.setTable(entry.getKey(), value);
      }
    }
    return table;
  }

  /**
   * The response text for the script engine to parse, with the HTTP details as its metadata.
   */
  final Object parseResponse(String response, HashMap httpInfo, Object options, long time, String tag)
  {
    LuaTable metaData = new LuaTable();
    // metaData stays empty when httpInfo is null.
    appendHttpInfo(metaData, httpInfo);
    // The response's metrics go to the trackers, as RequestCallback.onFailure sends a failure's.
    if (ServiceTracker.isActive() && httpInfo != null) {
      try {
        JSONObject metrics = new JSONObject();
        // When the response is not a JSON object, or responsecode or url is missing or of another
        // type, the exception is swallowed and no metrics are reported. A missing opstatus counts
        // as 0.
        metrics.put("opstatus", new JSONObject(response).optInt("opstatus", 0));
        metrics.put("httpcode", ((Number) httpInfo.get("responsecode")).intValue());
        metrics.put("resptime", time);
        ServiceTracker.reportMetrics((String) httpInfo.get("url"), tag, metrics);
      } catch (Exception e) {
      }
    }
    // The text is handed over unparsed, and the script engine parses it later.
    return new KonyJSONString(response, metaData);
  }
}
