/*
 * Connects a network request's lifecycle to a script callback. Each progress update is forwarded
 * as a single number, and reaching 100 starts the response timer. On success the manager parses
 * the response, or an error table is built if parsing throws. On failure an error table holding
 * the status and message is built. Both outcomes call the callback with 400, the result and the
 * caller's data. Failure also reports timing metrics while tracking is active.
 */
package com.solvavo.api;

import com.solvavo.js.api.KonyJSONString;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

import app.animation.ResponseTask;
import app.animation.ServiceTracker;

import org.json.JSONObject;

final class RequestCallback extends ResponseTask
{
  private RequestManager manager = null;
  private Function callback = null;
  private LuaTable userData = null;
  // Holds the request start time until a response arrives, then the elapsed time.
  private long startTime = 0;
  private String tag;

  public RequestCallback(RequestManager manager, Function callback, LuaTable inpData)
  {
    this.manager = manager;
    this.callback = callback;
    this.userData = inpData;
  }

  @Override
  protected final void onFailure(int statusCode, String response, HashMap httpInfo)
  {
    // Turns the stored start into elapsed time. For example, progress 100 at 1000 ms and failure
    // at 1250 ms give 250, which is later reported as resptime.
    startTime = System.currentTimeMillis() - startTime;
    if (callback != null)
    {
      LuaTable output = new LuaTable();
      // The status code fills both opstatus and errcode. errmsg is never absent, because a null
      // response becomes an empty string.
      output.map.put("opstatus", new Double(statusCode));
      output.map.put("errcode", new Double(statusCode));
      if (response != null)
      {
        output.map.put("errmsg", response);
      }
      else
      {
        output.map.put("errmsg", "");
      }

      manager.appendHttpInfo(output, httpInfo);

      try
      {
        callback.execute(new Object[]
                         {new Double(400), output, userData});
      }
      catch (Exception ex)
      {
      }
    }
    // Metrics are sent even with no callback, but only when httpInfo exists; a missing
    // "responsecode" throws and skips the report.
    if (ServiceTracker.isActive() && httpInfo != null) {
		try {
			Double httpStatusCode = ((Number) httpInfo.get("responsecode"))
					.doubleValue();
			String url = (String) httpInfo.get("url");
			JSONObject obj = new JSONObject();
			obj.put("opstatus", statusCode);
			obj.put("httpcode", httpStatusCode.intValue());
			obj.put("resptime", startTime);
			ServiceTracker.reportMetrics(url, tag, obj);
		} catch (Exception e) {
		}
	}
  }

  @Override
  protected final void onSuccess(String response, HashMap httpInfo)
  {
    startTime = System.currentTimeMillis() - startTime;
    Object result = null;
    if (callback != null)
    {
      try
      {
        try
        {
          // parseResponse receives the elapsed time and the tag along with the response body and
          // the HTTP info.
          result = manager.parseResponse(response, httpInfo, null, startTime, tag);
        }
        catch (Exception parseEx)
        {
          LuaTable output = new LuaTable();
          String msg = parseEx.getMessage();
          output.map.put("errmsg", msg != null ? msg : "");
          manager.appendHttpInfo(output, httpInfo);
          result = output;
        }
        callback.execute(new Object[]
                         {new Double(400), result, userData});
      }
      catch (Exception ex)
      {
      }
      finally
      {
        // Runs whether or not the callback threw, so a parsed JSON string result is cleaned up
        // once the callback has used it.
        if (result instanceof KonyJSONString) ((KonyJSONString) result).cleanup();
      }
    }
  }

  @Override
  protected final ResponseTask copy()
  {
    // The copy shares the manager, the callback and the user data. It also carries over the tag
    // and the timer, so the duplicate keeps measuring from the same start.
    RequestCallback requestCallback = 
        new RequestCallback(manager, callback, userData);
    requestCallback.tag = tag;
    requestCallback.startTime = startTime;


    return requestCallback;
  }

  @Override
  protected final Object clone() throws CloneNotSupportedException
  {
    return copy();
  }


  @Override
  protected final void onProgress(int progress)
  {
    if (progress == 100)
    {
      startTime = System.currentTimeMillis();
    }

    if (callback != null)
    {
      try
      {
        callback.execute(new Object[]
                       {new Double(progress)});
      }
      catch (Exception ex)
      {
      }
    }
  }

  public final void setTag(String tag)
  {
    this.tag = tag;
  }
 
}
