/*
 * A WebView built on Cordova's SystemWebView and used as a browser widget inside a LinearLayout
 * wrapper, which receives margins and size while the view itself receives padding. The constructor
 * sets up zoom, cache, DOM storage and database, an optional hybrid JS bridge and the Cordova web
 * view, whose plugins and preferences come from config.xml through an interface shared across
 * instances. Loading is two-step: setUrl, setParams and setViewMode only store state, and
 * attachToWrapper or applyLayoutOnce then calls postOrLoadUrl. That method either posts the params
 * or builds a GET or local-asset URL. runScript pairs page-side eval results with callbacks kept
 * in a counter-keyed map. A fixed height or fillHeight switches on custom touch interception.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.animation.BrowserSizeProvider;
import app.animation.ConfigReader;
import app.animation.ApacheCookieBridge;
import app.animation.UrlConnectionCookieManager;
import com.solvavo.android.JsRuntimeState;
import com.solvavo.android.KonyMain;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.Function;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.http.util.EncodingUtils;

@SuppressWarnings({ "unchecked", "deprecation", "rawtypes", "unused" })
public class KonyCordovaWeb extends SystemWebView implements GridWidget,
		BrowserSizeProvider {

	// setViewMode accepts only these two values; anything other than MODE_POST becomes
	// MODE_DEFAULT.
	public static int MODE_DEFAULT = 1;
	public static int MODE_POST = 2;
	public static CordovaInterface cordovaInterface = null;

	private LinearLayout.LayoutParams webParams;
	private LinearLayout wrapper;
	private LinearLayout.LayoutParams wrapperParams;
	// Base offsets that applyMargins and applyPadding add element by element to the caller's
	// arrays.
	private int[] marginPadding = { 0, 0, 0, 0 };
	private int[] webPadding = { 0, 0, 0, 0 };
	private int viewMode = MODE_DEFAULT;
	boolean zoomEnabled = true;
	boolean cleanedUp = false;

	private boolean touchSlopReady = false;
	private float touchDownY;
	private float touchDownX;
	private int touchSlop;
	StateSink stateListener = null;
	// Maps the counter string from runScript to its ScriptCallback.
	Hashtable map = new Hashtable();
	private int callbackCounter;
	boolean wideViewPort = true;
	OnToggleListener pageStartedListener;
	boolean fullHeight = false;
	OnProgressListener cleanupListener;
	View customView;
	FrameLayout customViewContainer;
	WebChromeClient.CustomViewCallback customViewCallback;
	StringFilter requestHandler;
	private String url;
	private Hashtable params;
	// When true, clearView runs before every URL or HTML load.
	private Boolean clearOnLoad = true;
	private boolean attached = false;
	// -1 means no fixed height; setHeight stores a real height, and that turns on the custom
	// branch of onInterceptTouchEvent.
	private int heightOverride = -1;
	private boolean layoutApplied = false;
	boolean active = false;
	Context context;

	@SuppressWarnings({ "deprecation", "unused" })
	KonyCordovaWeb(Context context, int appInstanceId) {
		super(context);
                
		this.context = context;
		this.wrapper = new LinearLayout(context);
		this.wrapperParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.webParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		this.getSettings().setBuiltInZoomControls(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// The hybrid bridge is registered only when the runtime mode isn't 1 and an app instance
		// id is given.
		if(KonyMain.getRuntimeMode() != 1){
			if(appInstanceId != 0){
				KonyHybridJSInterface jsInterface = new KonyHybridJSInterface(appInstanceId);
				addJavascriptInterface(jsInterface, "androidhybrid");
			}
		}
		
		SystemWebViewEngine engine = new SystemWebViewEngine(this);
	
		setWebChromeClient(new CustomWebChromeClient(this, engine));

		// HTML5 DOM storage and database settings
		WebSettings settings = getSettings();
		try {
			// Invoked through reflection; a failure is only printed, and construction goes on
			// without DOM storage.
			settings.getClass().getMethod("setDomStorageEnabled", boolean.class).invoke(settings, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		WebSettings databaseSettings = getSettings();
		try {
			String parentPath = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
			databaseSettings.getClass().getMethod("setDatabasePath", String.class).invoke(databaseSettings, parentPath);
			databaseSettings.getClass().getMethod(
					"setDatabaseEnabled", boolean.class).invoke(databaseSettings, true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		setWebViewClient(new CustomWebViewClient(this, engine));
		
		CookieSyncManager.createInstance(this.context);

		setZoomControls(false);

		CordovaWebView webView = new CordovaWebViewImpl(engine);
		
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(KonyMain.getActContext());

		// The Cordova interface is static and built from the activity context, then shared by
		// later instances until the activity changes.
		if(cordovaInterface == null || cordovaInterface.getActivity() != KonyMain.getActContext()){
			cordovaInterface = new CordovaInterfaceImpl(KonyMain.getActContext());
		}

		if (cordovaInterface != null) {
			webView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
		}
		
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void loadUrlWithParams() {
		if (this.clearOnLoad) {
			clearView();
		}
		if (this.url != null) {
			StringBuffer loadUrl = new StringBuffer();
			URI appDataUri = null;
			try {
				appDataUri = new URI(this.url);
			} catch (URISyntaxException e) {
				Log.d("KonyCordovaWeb", "URISyntaxException: " + e.getMessage());
			}
			if ((appDataUri != null) && (appDataUri.getScheme() != null)
					&& (appDataUri.getHost() != null)) {
				loadUrl.append(this.url);
				if ((this.params != null) && (this.params.size() > 0)) {
					loadUrl.append('?');
					Iterator it = this.params.keySet().iterator();
					while (it.hasNext()) {
						String key = (String) it.next();
						loadUrl.append(key + "=");
						loadUrl.append((String) this.params.get(key));
						if (it.hasNext()) {
							loadUrl.append('&');
						}
					}
				}
			} else {
				if (KonyMain.getAppType() == 3) {
					loadUrl.append("file:///"
							+ JsRuntimeState.getInstance().getRootPath()
							+ "/cordova/www/");
				} else if (!this.url.startsWith("file:///")) {
					loadUrl.append("file:///android_asset/www/");
				}
				loadUrl.append(this.url);
			}
			loadUrl(loadUrl.toString());
			setVisibility(View.VISIBLE);
		}
	}

	final void setVisibilityAll(int v) {
		setVisibility(v);
		wrapper.setVisibility(v);
	}

	final void setPageStartedListener(OnToggleListener l) {
		pageStartedListener = l;
	}

	final void setCleanupListener(OnProgressListener l) {
		cleanupListener = l;
	}

	final void setRequestHandler(StringFilter l) {
		requestHandler = l;
	}

	@Override
	public final void setStateListener(StateSink l) {
		stateListener = l;

		// The current navigation state is pushed at once, so a new listener starts in sync.
		if (stateListener != null) {
			stateListener.updateState(BrowserState.CAN_GO_FORWARD, this.canGoForward());
			stateListener.updateState(BrowserState.CAN_GO_BACK, this.canGoBack());
		}
	}

	// Each call stores its callback under a new counter key that the page-side setReturnValue call
	// refers back to. The script sits inside a double-quoted JS string, so it is escaped first.
	final void runScript(String script, ScriptCallback callback) {
		this.callbackCounter += 1;

		this.map.put(String.valueOf(this.callbackCounter), callback);

		// Escaping keeps the script a valid JS string literal, e.g. a"b becomes eval("a\"b"). The
		// result can only come back once addCallbackInterface has registered
		// evalJsInterfaceCallback.
		loadUrl("javascript:window.evalJsInterfaceCallback.setReturnValue("
				+ String.valueOf(this.callbackCounter) + ", eval(\""
				+ script.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
				+ "\"))");
	}

	final void setViewMode(int value) {
		if (value == MODE_POST) {
			this.viewMode = MODE_POST;
		} else {
			this.viewMode = MODE_DEFAULT;
		}

	}

	@SuppressLint("NewApi")
	final void setDefaultZoom(int value) {
		// Values other than 0, 1 and 2 leave the zoom density unchanged.
		if (KonyMain.mSDKVersion >= 7) {
			WebSettings ws = getSettings();
			switch (value) {
			case 0:
				ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
				break;
			case 1:
				ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
				break;
			case 2:
				ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			}

		}
	}

	final void setUrl(String url) {
		this.url = url;

		// Cookies from whichever HTTP stack is active are flushed into the WebView before the
		// stored URL loads.
		if (com.solvavo.js.api.JsApiConfig.isJsRuntime) {
			UrlConnectionCookieManager.flushToWebView();
		} else {
			ApacheCookieBridge.flushToWebView();
		}
	}

	final void loadHtml(String html) {
		if (html == null) {
			setVisibility(View.INVISIBLE);
		} else {
			if (this.clearOnLoad) {
				clearView();
			}
			// The HTML is loaded through a runnable posted 10 ms later, while the view becomes
			// visible at once; null HTML only hides the view.
			LoadHtmlRunnable runnable = new LoadHtmlRunnable(this, html);
			postDelayed(runnable, 10L);
			setVisibility(View.VISIBLE);
		}
	}

	final void setZoomControls(boolean showControls) {
		getSettings().setBuiltInZoomControls(showControls);
		getSettings().setSupportZoom(showControls);
	}

	final void setZoomEnabled(boolean enabled) {
		this.zoomEnabled = enabled;
	}

	final void setWideViewPort(boolean enabled) {
		this.wideViewPort = enabled;
	}

	final void setFullHeight(boolean enabled) {
		this.fullHeight = enabled;
	}

	@SuppressLint("NewApi")
	final void setUseWideViewPort2(boolean b) {
		getSettings().setUseWideViewPort(b);
	}

	@SuppressLint("NewApi")
	final void setLoadWithOverviewMode2(boolean b) {
		if (KonyMain.mSDKVersion >= 7)
			getSettings().setLoadWithOverviewMode(b);
	}

	@SuppressLint("NewApi")
	final void setAppCacheEnabled2(boolean b) {
		// HTML5 app cache
		if (KonyMain.getActivityContext() != null) {
			// Nothing changes without an activity context; turning the cache off restores the
			// LOAD_NO_CACHE mode set in the constructor.
			getSettings().setCacheMode(b ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
			getSettings().setAppCacheEnabled(b);
			getSettings().setAppCachePath(KonyMain.getActivityContext().getCacheDir().getAbsolutePath());
		}
	}

	final void setClearOnLoad(Boolean value) {
		this.clearOnLoad = value;
	}

	final void applyMargins(int[] newMargins) {
		// Changes the caller's array in place, which needs at least four entries.
		for (int i = 0; i < 4; i++) {
			newMargins[i] += this.marginPadding[i];
		}
		LayoutUtils.setMargins(newMargins, this.wrapper, this.wrapperParams);
	}

	final void applyPadding(int[] newPadding) {
		for (int i = 0; i < 4; i++) {
			newPadding[i] += this.webPadding[i];
		}
		setPadding(newPadding[0], newPadding[1], newPadding[2], newPadding[3]);
	}

	final void cleanup() {
		this.cleanedUp = true;
		// Destruction is posted through a Handler on the calling thread's looper, so it runs after
		// this method returns and the flags below are already cleared.
		Handler handler = new Handler();
		handler.postDelayed(new DestroyRunnable(this), 0);

		this.active = false;

		this.cleanupListener = null;
		if(KonyMain.getActivityContext() != null) {
			KonyMain.getActivityContext().setCallback((Function) null);
		}
	}

	final void attachToWrapper() {
		// This flag is separate from layoutApplied, so attachToWrapper and applyLayoutOnce can
		// each trigger one load.
		if (!this.attached) {
			this.wrapper.setLayoutParams(this.wrapperParams);
			this.wrapper.addView(this, this.webParams);

			postOrLoadUrl();

			this.attached = true;
		}
	}

	final View getWrapper() {
		return this.wrapper;
	}

	@Override
	public void evaluateJavascript(String code, ValueCallback resultCallback) {
		super.evaluateJavascript(code, resultCallback);
	}

	final void setParams(Hashtable params) {
		this.params = params;
	}

	@Override
	public final long getDefaultWidth() {
		return ConfigReader.getLong("BrowserWidth");
	}

	@Override
	public final long getDefaultHeight() {
		return ConfigReader.getLong("BrowserHeight");
	}

	@SuppressLint("JavascriptInterface")
	final void addCallbackInterface() {
		addJavascriptInterface(new WebPlaceholder(this),
				"evalJsInterfaceCallback");
	}

	final void fillHeight() {
		// -1 is MATCH_PARENT for the wrapper and the view; the touch slop readied here enables
		// custom scroll interception.
		this.wrapperParams.height = -1;
		this.webParams.height = -1;
		initTouchSlop();
	}

	final void applyLayoutOnce() {
		if (!this.layoutApplied) {
			postOrLoadUrl();
			this.layoutApplied = true;
		}
	}

	final void postOrLoadUrl() {

		if (viewMode == MODE_POST) {
			StringBuilder sb = new StringBuilder();
			// The POST body joins params as key=value pairs with &, e.g. {a=1, b=2} gives
			// "a=1&b=2" in Hashtable order, then is turned into bytes through EncodingUtils with
			// the charset name shown.
			if ((params != null) && (params.size() > 0)) {
				Enumeration e;
				for (e = params.keys(); e.hasMoreElements();) {
					Object k = e.nextElement();
					String val = ((String) params.get(k)).toString();
					sb.append(k.toString() + "=" + val);
					if (e.hasMoreElements()) {
						sb.append("&");
					}
				}

			}

			byte[] postData = EncodingUtils.getBytes(sb.toString(), "BASE64");
			// postUrl is called through reflection on SDK versions above 4; if that call fails, or
			// on older versions, the params are sent as a GET query instead.
			if (KonyMain.mSDKVersion > 4) {
				try {
					getClass().getMethod("postUrl",
							new Class[] { String.class, byte[].class })
							.invoke(this, new Object[] { url, postData });
				} catch (Exception e) {
					loadUrlWithParams();
				}
			} else {
				loadUrlWithParams();
			}
		} else {
			loadUrlWithParams();
		}
	}

	final void initTouchSlop() {
		this.touchSlopReady = true;
		ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		// The scaled distance a finger must move vertically before this view claims the gesture.
		this.touchSlop = configuration.getScaledTouchSlop();
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	public final void applyFullHeight() {
		// Needs fullHeight and an existing custom view container; the container is then made as
		// tall as the display in pixels.
		if (this.fullHeight && (this.customViewContainer != null)) {
			ViewGroup.LayoutParams layout = this.customViewContainer
					.getLayoutParams();
			layout.height = KonyMain.getAppContext().getResources()
					.getDisplayMetrics().heightPixels;
			this.customViewContainer.setLayoutParams(layout);
		}
	}

	boolean handleRequest(String url) {
		// With no handler, every URL is reported as not handled.
		if (requestHandler != null) {
			return requestHandler.accepts(url);
		}
		return false;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		// Default behaviour applies unless a fixed height was set or fillHeight ran.
		if ((this.heightOverride < 0) && (!this.touchSlopReady)) {
			intercept = super.onInterceptTouchEvent(ev);
		} else {
			float y = ev.getY();
			float x = ev.getX();
			switch (ev.getAction()) {
			// The touch origin is recorded and the parent is asked not to intercept, so this view
			// keeps the gesture from the start.
			case MotionEvent.ACTION_DOWN:
				this.touchDownY = y;
				this.touchDownX = x;
				((ViewGroup) getParent())
						.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				int yDiff = (int) Math.abs(y - this.touchDownY);
				int xDiff = (int) Math.abs(x - this.touchDownX);
				// Mostly horizontal movement gives the gesture back to the parent and returns
				// false; vertical movement past the slop is intercepted, e.g. a move from
				// (100,100) to (105,130) gives xDiff 5 and yDiff 30, which is claimed with a slop
				// of 24.
				if (xDiff > yDiff) {
					getParent()
							.requestDisallowInterceptTouchEvent(false);
					return intercept;
				}
				if (yDiff > this.touchSlop) {
					return true;
				}
				break;
			default:
				break;
			}
			intercept = super.onInterceptTouchEvent(ev);
		}

		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retValue = super.onTouchEvent(event);
		// Focus is requested after every touch, and the result of super is returned unchanged.
		this.requestFocus();
		return retValue;
	}

	final void setHeight(int height) {
		this.heightOverride = height;
		this.wrapperParams.height = height;
		// The new height is stored for touch handling and set on the wrapper, and a layout refresh
		// is posted to apply it.
		post(new WebLayoutRunnable(this));
	}

	final void setWeight(float weight) {
		// A zero width together with a weight lets the parent LinearLayout share out the width by
		// weight.
		this.wrapperParams.width = 0;
		this.wrapperParams.weight = weight;
	}

	final void setWidth(int width) {
		this.wrapperParams.width = width;
	}
}
