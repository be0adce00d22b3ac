package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * Script widget of the browser: its view is a KonyCordovaWeb. The page is given as an HTML string
 * (htmlString) or as requestURLConfig {URL, requestMethod, requestData}; page start and finish run
 * onPageStarted / onPageFinished, progress runs onProgressChanged, and scripts evaluated in the
 * page hand their result to the script's callback.
 */
public final class BrowserWidget extends LuaWidget {
	public static final String ATTR_HTML_STRING = "htmlString";
	public static final String ATTR_REQUEST_URL_CONFIG = "requestURLConfig";
	public static final String ATTR_SHOW_PROGRESS = "showProgressIndicator";
	public static final String ATTR_ON_PROGRESS = "onProgressChanged";
	public static final String ATTR_NATIVE_COMMUNICATION = "enableNativeCommunication";
	static final String TOGGLE_ON_EVENT = "onPageStarted";
	static final String TOGGLE_OFF_EVENT = "onPageFinished";

	KonyCordovaWeb webView;
	Object progressEvent;
	boolean showProgress;
	private ScriptEvaluator evaluator = new ScriptEvaluator(this);
	private SyncScriptEvaluator syncEvaluator = new SyncScriptEvaluator(this);

	public BrowserWidget(LuaTable properties) {
		super(properties, null);
		progressEvent = getTable(ATTR_ON_PROGRESS);
		// Anything but an explicit false, including an unset value, shows the progress indicator.
		showProgress = !Boolean.FALSE.equals(getTable(ATTR_SHOW_PROGRESS));
	}

	@Override
	public String getType() {
		return "Browser";
	}

	@Override
	public View getWidget() {
		if (webView == null) {
			int appInstanceId = Boolean.TRUE.equals(getTable(ATTR_NATIVE_COMMUNICATION)) ? 1 : 0;
			webView = new KonyCordovaWeb(KonyMain.getActContext(), appInstanceId);
			webView.addCallbackInterface();
			webView.setPageStartedListener(new ProgressMessenger(this));
			webView.setCleanupListener(new ProgressValueSender(this));
			widgetView = webView.getWrapper();
			// The URL config is applied before the HTML string, so with both set the HTML load is
			// the later call.
			applyPage(ATTR_REQUEST_URL_CONFIG, getTable(ATTR_REQUEST_URL_CONFIG));
			applyPage(ATTR_HTML_STRING, getTable(ATTR_HTML_STRING));
			webView.attachToWrapper();
		}
		return widgetView;
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (ATTR_ON_PROGRESS.equals(key)) {
			progressEvent = value;
		} else if (ATTR_SHOW_PROGRESS.equals(key)) {
			showProgress = !Boolean.FALSE.equals(value);
		}
		postPropertyUpdate(key, value);
	}

	@Override
	protected void applyProperty(Object key, Object value) {
		super.applyProperty(key, value);
		if (webView != null) {
			applyPage(key, value);
			// Only a URL config change triggers a load here; an HTML string is loaded by applyPage
			// itself.
			if (ATTR_REQUEST_URL_CONFIG.equals(key)) {
				webView.postOrLoadUrl();
			}
		}
	}

	private void applyPage(Object key, Object value) {
		if (ATTR_HTML_STRING.equals(key) && value instanceof String) {
			webView.loadHtml((String) value);
		} else if (ATTR_REQUEST_URL_CONFIG.equals(key) && value instanceof LuaTable) {
			LuaTable config = (LuaTable) value;
			Object method = config.getTable("requestMethod");
			webView.setViewMode("post".equals(method) ? KonyCordovaWeb.MODE_POST : KonyCordovaWeb.MODE_DEFAULT);
			Object data = config.getTable("requestData");
			// Without requestData the view gets empty params rather than none.
			webView.setParams(data instanceof LuaTable ? ((LuaTable) data).map : new Hashtable());
			webView.setUrl((String) config.getTable("URL"));
		}
	}

	/**
	 * Runs the script in the page and waits for its result (on the script thread; the page runs
	 * on the UI thread).
	 */
	public String evaluateJavaScript(String script) {
		// API 19 is where WebView gained evaluateJavascript; below it, the sync evaluator is used.
		return KonyMain.mSDKVersion >= 19 ? evaluator.evaluate(script) : syncEvaluator.evaluateSync(script);
	}

	/**
	 * Runs the script in the page; the callback gets its result.
	 */
	public void evaluateJavaScriptAsync(String script, Function callback) {
		if (KonyMain.mSDKVersion >= 19) {
			// The callback is held in a single field, so a second call before the first finishes
			// overwrites it.
			evaluator.pendingArg = callback;
			KonyMain.postOnUiThread(new ScriptCallTask(evaluator, script));
		} else {
			syncEvaluator.pendingArg = callback;
			KonyMain.postOnUiThread(new SyncScriptCallTask(syncEvaluator, script));
		}
	}

	public void clearHistory() {
		KonyMain.postOnUiThread(new HistoryClearTask(this));
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (webView != null) {
			webView.cleanup();
			webView = null;
		}
	}

	/**
	 * Hands a page script's result (or its error) to the script callback, on the script thread.
	 */
	static void deliverScriptResult(BrowserWidget owner, String result, Object error, Object callback) {
		// Anything but a Function, nil included, drops the result.
		if (!(callback instanceof Function)) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = callback;
		Bundle bundle = new Bundle(2);
		bundle.putSerializable("key0", result);
		// key1 is left out when there is no error, so its absence marks success.
		if (error != null) {
			bundle.putSerializable("key1", error.toString());
		}
		msg.setData(bundle);
		KonyMain.getHandler().sendMessage(msg);
	}
}
