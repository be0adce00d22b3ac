/*
 * A WebView widget wrapped in a LinearLayout container that carries its size, weight and margins,
 * so the container from getContainerView is what goes into layout. Request state (url, params,
 * headers, method) is stored by setters and used only when loadRequest runs, through
 * attachToContainer, loadOnce or a direct call, which either posts the params as a body or loads a
 * GET URL built by loadUrlWithParams. evalJs keeps each ScriptCallback in map under a rising id
 * and runs the script through a javascript: URL whose result comes back through the bridge added
 * by addEvalInterface. Touch overrides decide per drag whether the web view keeps the gesture or
 * lets the parent scroll, based on touch slop and whether the content can still scroll that way.
 */
package com.solvavo.api.ui;

import app.animation.LayoutUtils;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvavo.android.JsRuntimeState;
import com.solvavo.android.KonyMain;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.js.api.JsApiConfig;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import app.animation.BrowserSizeProvider;
import app.animation.ConfigReader;
import app.animation.UrlConnectionCookieManager;
import app.animation.LuaValues;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.http.util.EncodingUtils;

public class KonyWeb extends WebView implements GridWidget,
		BrowserSizeProvider {

	/**
	 * Only METHOD_POST is special: setRequestMethod maps any other value to METHOD_GET.
	 */
	public static int METHOD_GET = 1;
	public static int METHOD_POST = 2;

	ResultListener resultListener;
	RequestHandler requestHandler;
	WebListener webListener;
	HttpAuthHandler authHandler;
	CallbackListener callbackListener;
	ValueCallback pendingCallback;
	ValueCallback fileCallback;
	ActivityResultHandler scriptHandler;
	private float lastTouchY;
	private float lastTouchX;
	private int touchSlop;
	private Hashtable headers;
	private Hashtable params;
	private String url;
	/**
	 * Incremented before each evalJs, so the first id is "1"; the ids are the keys of map.
	 */
	private int callbackCounter;
	FrameLayout fullscreenContainer;
	WebChromeClient.CustomViewCallback customViewCallback;
	View customView;
	/**
	 * Added element by element to the values given to applyMargins; index order matches the array
	 * passed to LayoutUtils.setMargins.
	 */
	private int[] margins = new int[4];
	private int[] paddings = new int[4];
	private int requestMethod = KonyWeb.METHOD_GET;
	boolean allowNavigation = true;
	boolean cleanedUp = false;
	private boolean slopInitialized = false;
	StateSink stateObserver = null;
	/**
	 * Callback id string to ScriptCallback; filled by evalJs and emptied entry by entry by
	 * EvalJsInterfaceCallback.setReturnValue.
	 */
	Hashtable map = new Hashtable<>();
	boolean showLoadingIndicator = true;
	boolean fullscreenEnabled = false;
	private Boolean clearBeforeLoad = true;
	private Boolean interceptScroll = true;
	File captureFile = null;
	Uri fileUri = null;
	private boolean visible = true;
	private boolean attached = false;
	/**
	 * -1 means no fixed height; with it and no initTouchSlop call, onInterceptTouchEvent keeps the
	 * WebView default.
	 */
	private int fixedHeight = -1;
	private boolean loaded = false;
	boolean pageFinished = false;
	String startUrl = "NO_URL";
	String finishUrl = "NO_URL";
	String errorUrl = "NO_URL";
	Context context;
	private LinearLayout container;
	private LinearLayout.LayoutParams containerParams;
	private LinearLayout.LayoutParams webParams;
	private int defaultLayerType;

	KonyWeb(Context context, int i) {
		super(context);

		this.context = context;
		container = new LinearLayout(context);
		containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		webParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setAllowFileAccess(true);

		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// The hybrid bridge is added only for a nonzero i and a context type other than 1.
		if (KonyMain.getContextType() != 1 && i != 0) {
			addJavascriptInterface(new KonyHybridJSInterface(i),
					"androidhybrid");
		}
		setWebChromeClient(new ChromeClient(this));

		WebSettings webSettings = getSettings();
		// Storage settings are set by reflection; any failure is printed and ignored so
		// construction continues.
		try {
			Method m = webSettings.getClass().getMethod("setDomStorageEnabled",
					boolean.class);
			m.invoke(webSettings, true);
		} catch (Exception e) {
			e.printStackTrace();

		}
		WebSettings webSettings2 = getSettings();
		try {
			String databasePath = this.context.getApplicationContext()
					.getDir("database", 0).getPath();
			Method m2 = webSettings2.getClass().getMethod("setDatabasePath",
					String.class);
			m2.invoke(webSettings2, databasePath);
			Method m3 = webSettings2.getClass().getMethod(
					"setDatabaseEnabled", boolean.class);
			m3.invoke(webSettings2, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setWebViewClient(new ViewClient(this));
		CookieSyncManager.createInstance(this.context);
		setZoomEnabled(false);
		// Captured here so setSoftwareLayer(false) can restore the layer type in use at
		// construction.
		defaultLayerType = getLayerType();
	}

	/**
	 * False when moving by a negative amount while already at the bottom (scrollY + height ==
	 * range) or by a positive amount at the top; e.g. height 500, range 1500, scrollY 1000, i =
	 * -10 gives false.
	 */
	private boolean canScrollY(int i) {
		return !((i < 0 && getScrollY() + getMeasuredHeight() == computeVerticalScrollRange()) || (i > 0 && getScrollY() == 0));
	}

	private boolean canScrollX(int i) {
		return !((i < 0 && getScrollX() + getMeasuredWidth() == computeHorizontalScrollRange()) || (i > 0 && getScrollX() == 0));
	}

	/**
	 * Does nothing while url is null; the visibility restore below also only happens when a URL
	 * was loaded.
	 */
	private void loadUrlWithParams() {
		if (clearBeforeLoad) {
			clearView();
		}

		if (url != null) {
			StringBuffer stringBuffer = new StringBuffer();
			URI uri = null;
			try {
				uri = new URI(url);
			} catch (URISyntaxException e) {
			}

			if (uri == null || uri.getScheme() == null || uri.getHost() == null) {

				// relative paths are resolved against the bundled local files
				if (KonyMain.getAppType() == 3) {
					stringBuffer.append("file:///"
							+ JsRuntimeState.getInstance().getBasePath() + "/localfiles/");
				} else if( !url.startsWith("file:///")){
					stringBuffer.append("file:///android_asset/web/localfiles/");
				}

				stringBuffer.append(url);

			} else {

				stringBuffer.append(url);
				if ((params != null) && (params.size() > 0)) {
					stringBuffer.append('?');

					Iterator it = params.keySet().iterator();
					while (it.hasNext()) {
						String param = (String) it.next();
						stringBuffer.append(param + "=");
						stringBuffer.append((String) params.get(param));

						if (it.hasNext()) {
							stringBuffer.append('&');
						}

					}

				}

			}
			if (headers != null && headers.size() > 0) {
				loadUrl(stringBuffer.toString(), headers);
			} else {
				loadUrl(stringBuffer.toString());
			}
			if (visible) {
				setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only GONE clears the visible flag, so after INVISIBLE a later load makes the view visible
	 * again. The container gets the same visibility.
	 */
	final void setWidgetVisibility(int i) {
		if (i == View.GONE) {
			visible = false;
		} else {
			visible = true;
		}
		setVisibility(i);
		container.setVisibility(i);
	}

	final void setResultListener(ResultListener listener) {
		resultListener = listener;
	}

	public final void setCallbackListener(CallbackListener cLis) {
		callbackListener = cLis;
	}

	final void setRequestHandler(RequestHandler reqHandler) {
		requestHandler = reqHandler;
	}

	/**
	 * Pushes the current back and forward state at once so the observer does not wait for the next
	 * navigation.
	 */
	@Override
	public final void setStateListener(StateSink observer) {
		stateObserver = observer;
		if (stateObserver != null) {
			stateObserver.updateState(BrowserState.CAN_GO_FORWARD, canGoForward());
			stateObserver.updateState(BrowserState.CAN_GO_BACK, canGoBack());
		}
	}

	/**
	 * Backslashes are escaped first so the ones added for quotes and line breaks are not doubled;
	 * e.g. a"b becomes eval("a\"b"). The result reaches the callback only after addEvalInterface
	 * has registered the bridge.
	 */
	final void evalJs(String jscript, ScriptCallback cb) {
		callbackCounter += 1;
		map.put(String.valueOf(callbackCounter), cb);
		loadUrl("javascript:window.evalJsInterfaceCallback.setReturnValue("
				+ String.valueOf(callbackCounter) + ", eval(\""
				+ jscript.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
				+ "\"))");
	}

	final void setRequestMethod(int i) {
		if (i == METHOD_POST) {
			requestMethod = METHOD_POST;
		} else {
			requestMethod = METHOD_GET;
		}
	}

	/**
	 * 0, 1 and 2 pick FAR, MEDIUM and CLOSE; other values and SDK versions below 7 leave the
	 * setting unchanged.
	 */
	final void setZoomDensity(int i) {
		if (KonyMain.mSDKVersion >= 7) {
			WebSettings settings = getSettings();
			switch (i) {
			case 0:
				settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
				break;
			case 1:
				settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
				break;
			case 2:
				settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
				break;
			}
		}
	}

	/**
	 * Proceeds only when args[1] is the Integer 1 and args[2] is a LuaTable whose username and
	 * password are both Strings; every other shape cancels the pending request, provided an
	 * authHandler is set.
	 */
	public final void handleAuthResponse(Object args[]){
		if (args.length >1 && args[1] instanceof Integer && ((Integer) args[1]).intValue() == 1
		        && authHandler != null) {
		    if (args.length >2 &&  args[2] instanceof LuaTable) {

		        LuaTable table = (LuaTable) args[2];
		        Object username = table.getTable("username");
		        Object password = table.getTable("password");
		        if (username instanceof String && password instanceof String) {
		            authHandler.proceed(username.toString(), password.toString());
		        } else {
		            authHandler.cancel();
		        }
		    } else {
		        authHandler.cancel();
		    }
		} else if (authHandler != null) {
		    authHandler.cancel();
		}
	}

	/**
	 * Only stores the URL; it is loaded at the next loadRequest. Both branches make the same flush
	 * call.
	 */
	final void setUrl(String url) {

		this.url = url;
		if (JsApiConfig.isJsRuntime) {
			UrlConnectionCookieManager.flushToWebView();
		} else {
			UrlConnectionCookieManager.flushToWebView();
		}

	}

	/**
	 * Null hides the view instead of loading; otherwise the HTML is handed to WebLoadHtmlRunnable,
	 * posted 10 ms later.
	 */
	final void loadHtml(String htmlContent) {
		if (htmlContent == null) {
			setVisibility(View.INVISIBLE);
		} else {
			if (clearBeforeLoad) {
				clearView();
			}
			postDelayed(new WebLoadHtmlRunnable(this, htmlContent), 10L);
			if (visible) {
				setVisibility(View.VISIBLE);
			}
		}
	}

	public final void setInterceptScroll(boolean enabled) {
		if (enabled) {
			interceptScroll = true;
		} else {
			interceptScroll = false;
		}
	}

	final void setZoomEnabled(boolean z) {
		getSettings().setBuiltInZoomControls(z);
		getSettings().setSupportZoom(z);
	}

	final void setAllowNavigation(boolean z) {
		allowNavigation = z;
	}

	final void setShowLoadingIndicator(boolean z) {
		showLoadingIndicator = z;
	}

	final void setFullscreenEnabled(boolean z) {
		fullscreenEnabled = z;
	}

	final void setUseWideViewPort(boolean z) {
		getSettings().setUseWideViewPort(z);
	}

	final void setLoadWithOverviewMode(boolean z) {
		if (KonyMain.mSDKVersion >= 7) {
			getSettings().setLoadWithOverviewMode(z);
		}
	}

	/**
	 * Without an activity context nothing changes, including the cache mode set in the
	 * constructor.
	 */
	final void setCacheEnabled(boolean z) {
		if (KonyMain.getActivityContext() != null) {
			getSettings().setCacheMode(z ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
			getSettings().setAppCacheEnabled(z);
			getSettings().setAppCachePath(
					KonyMain.getActivityContext().getCacheDir()
							.getAbsolutePath());
		}

	}

	final void setWebListener(WebListener wListener) {
		webListener = wListener;
	}

	final void setClearBeforeLoad(Boolean clear) {
		clearBeforeLoad = clear;
	}

	/**
	 * Adds the stored offsets into the caller's array in place, which needs at least four
	 * elements.
	 */
	final void applyMargins(int[] values) {
		for (int i = 0; i < 4; i++) {
			values[i] += margins[i];
		}
		LayoutUtils.setMargins(values, container, containerParams);
	}

	/**
	 * Changes the caller's array in place; indexes 0 to 3 become left, top, right and bottom
	 * padding.
	 */
	final void applyPaddings(int[] values) {
		for (int i = 0; i < 4; i++) {
			values[i] += paddings[i];
		}
		setPadding(values[0], values[1], values[2], values[3]);
	}

	/**
	 * Destruction is posted through a new Handler with no delay, so it runs after this call
	 * returns, on the looper of the calling thread. The activity result callback is cleared and
	 * any capture file deleted.
	 */
	final void cleanup() {
		cleanedUp = true;
		new Handler().postDelayed(new WebDestroyRunnable(this), 0L);
		pageFinished = false;
		webListener = null;

		if (KonyMain.getActivityContext() != null)
			KonyMain.getActivityContext().setResultCallback((ActivityResultHandler) null);

		if (captureFile != null) {
			LuaValues.deleteRecursively(captureFile);
		}
	}

	/**
	 * The first call adds the view and starts loadRequest, so url, params, headers and method
	 * should be set before it.
	 */
	final void attachToContainer() {
		if (!attached) {
			container.setLayoutParams(containerParams);
			container.addView(this, webParams);
			loadRequest();
			attached = true;
		}
	}

	final View getContainerView() {
		return container;
	}

	@Override
	public void evaluateJavascript(String script, ValueCallback<String> result) {
		super.evaluateJavascript(script, result);
	}

	final void setSoftwareLayer(Boolean useSoftware) {
		if (KonyMain.mSDKVersion >= 16) {
			if (useSoftware) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} else {
				setLayerType(defaultLayerType, null);
			}
		}
	}

	final void setParams(Hashtable values) {
		params = values;
	}

	@Override
	public final long getDefaultWidth() {
		return ConfigReader.getLong("BrowserWidth");
	}

	@Override
	public final long getDefaultHeight() {
		return ConfigReader.getLong("BrowserHeight");

	}

	final void setAcceptThirdPartyCookies2(Boolean accept) {
		if (KonyMain.mSDKVersion >= 21) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(this, accept);

		}
	}

	/**
	 * Must run before evalJs results can be delivered, since the script calls this name on window.
	 */
	final void addEvalInterface() {
		addJavascriptInterface(new EvalJsInterfaceCallback(this),
				"evalJsInterfaceCallback");
	}

	/**
	 * Also enables the custom touch interception by initialising the slop.
	 */
	final void matchParentHeight() {
		containerParams.height = LayoutParams.MATCH_PARENT;
		webParams.height = LayoutParams.MATCH_PARENT;
		initTouchSlop();

	}

	/**
	 * loaded and attached are separate flags, so attachToContainer still calls loadRequest after
	 * loadOnce.
	 */
	final void loadOnce() {
		if (!loaded) {
			loadRequest();
			loaded = true;
		}
	}

	/**
	 * POST joins params as k=v&k=v into a body, sent with postUrl found by reflection on SDK above
	 * 4. If reflection fails or the SDK is older it falls back to loadUrlWithParams, which sends a
	 * GET with the params in the query. Param values must be Strings.
	 */
	final void loadRequest() {
		if (requestMethod == METHOD_POST) {
			StringBuilder args = new StringBuilder();
			if (params != null && params.size() > 0) {
				Enumeration<Object> keys = params.keys();
				while (keys.hasMoreElements()) {
					Object key = keys.nextElement();
					String value = ((String) params.get(key)).toString();
					args.append(key.toString() + "=" + value);
					if (keys.hasMoreElements()) {
						args.append("&");
					}
				}
			}

			byte[] postParams = EncodingUtils.getBytes(args.toString(),
					"BASE64");

			if (KonyMain.mSDKVersion > 4) {

				try {
					Class[] sig = { String.class, byte[].class };
					Method m1 = getClass().getMethod("postUrl", sig);
					m1.invoke(this, url, postParams);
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
		slopInitialized = true;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * Only acts when fullscreen is enabled and a fullscreen container exists; sets its height to
	 * the display's full pixel height.
	 */
	public final void adjustFullscreenHeight() {
		if (!fullscreenEnabled || fullscreenContainer == null) {
			return;
		}

		ViewGroup.LayoutParams params = fullscreenContainer.getLayoutParams();
		DisplayMetrics metrics = KonyMain.getAppContext().getResources()
				.getDisplayMetrics();
		int height = metrics.heightPixels;
		params.height = height;
		fullscreenContainer.setLayoutParams(params);
	}

	final void setHeaders(Hashtable hash) {
		headers = hash;
	}

	/**
	 * Returns false when no RequestHandler is set.
	 */
	boolean handleRequest(String str) {
		if (requestHandler != null) {

			return requestHandler.handleRequest(str);
		} else {
			return false;
		}
	}

	/**
	 * Needs a non-null activity context; cleanup removes this callback again.
	 */
	public final void createScriptHandler() {

		scriptHandler = new FileChooserResultHandler(this);
		KonyMain.getActivityContext().setResultCallback(scriptHandler);

	}

    /**
     * With a fixed height or an initialised slop, a down event asks the parent not to intercept.
     * On a move the gesture is taken only when it passes the slop and the content can scroll;
     * otherwise the parent may intercept again. Diffs here are absolute, so canScrollX and
     * canScrollY only check the top or left edge. Example: slop 8, xDiff 20, yDiff 5, scrollX
     * above 0 gives true.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        if (fixedHeight < 0 && !slopInitialized) {
            result = super.onInterceptTouchEvent(event);
        } else {
            float y = event.getY();
            float x = event.getX();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchY = y;
                lastTouchX = x;
                ViewGroup parent = (ViewGroup) getParent();
                parent.requestDisallowInterceptTouchEvent(true);
            }
                break;

            case MotionEvent.ACTION_MOVE: {

                int yDiff = (int) Math.abs(y - lastTouchY);
                int xDiff = (int) Math.abs(x - lastTouchX);
                lastTouchY = y;
                lastTouchX = x;
                if (xDiff > yDiff && xDiff > touchSlop && canScrollX(xDiff)) {
                    return true;
                }
                if (yDiff > touchSlop && canScrollY(yDiff)) {
                    return true;
                }
                getParent().requestDisallowInterceptTouchEvent(false);

                // Returns before calling super, so move events that are not taken report false.
                return result;
            }
            default:
                break;
            }
            result = super.onInterceptTouchEvent(event);
        }

        return result;

    }

	/**
	 * Diffs are signed here: dragging down (yDiff > 0) at the top, or up at the bottom, releases
	 * the parent and returns false without calling super. Equal x and y diffs fall through to
	 * super.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchX = event.getX();
			lastTouchY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (getParent() != null) {

				int yDiff = (int) (event.getY() - lastTouchY);
				int xDiff = (int) (event.getX() - lastTouchX);

				lastTouchX = event.getX();
				lastTouchY = event.getY();

				if (interceptScroll) {
					if (Math.abs(yDiff) > Math.abs(xDiff)) {
						if (canScrollY(yDiff)) {

						} else {
							getParent().requestDisallowInterceptTouchEvent(
									false);
							return false;
						}
					} else if (Math.abs(xDiff) > Math.abs(yDiff)) {
						if (canScrollX(xDiff)) {

						} else {
							getParent().requestDisallowInterceptTouchEvent(
									false);
							return false;
						}
					}
				}

			}
		}

		boolean result = super.onTouchEvent(event);
		// Focus is requested after every event passed to super.
		requestFocus();
		return result;

	}

	/**
	 * A non-negative height turns on the custom interception in onInterceptTouchEvent; the layout
	 * request is posted so it runs after the current call.
	 */
	final void setHeight(int height) {
		fixedHeight = height;

		containerParams.height = height;
		post(new WebRequestLayoutRunnable(this));

	}

	/**
	 * Width 0 lets the parent LinearLayout share space by weight.
	 */
	final void setWeight(float weight) {
		containerParams.width = 0;
		containerParams.weight = weight;
	}

	final void setWidth(int width) {

		containerParams.width = width;

	}

}
