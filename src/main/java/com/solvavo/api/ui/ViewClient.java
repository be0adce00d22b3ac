package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Page client of the plain browser view: navigation goes to the widget's request handler when it
 * allows navigation, page start, finish and error URLs are kept, the state listener hears the
 * navigation state, and an HTTP auth request is held for handleAuthResponse.
 */
final class ViewClient extends WebViewClient {
	private KonyWeb web;

	ViewClient(KonyWeb web) {
		this.web = web;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the WebView from loading the URL. When navigation is allowed,
		// handleRequest's result decides.
		if (!web.allowNavigation) {
			return true;
		}
		return web.handleRequest(url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		web.pageFinished = false;
		web.startUrl = url;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		web.pageFinished = true;
		web.finishUrl = url;
		if (web.stateObserver != null) {
			// Sent after every finished page so back and forward controls follow the history.
			web.stateObserver.updateState(BrowserState.CAN_GO_FORWARD, view.canGoForward());
			web.stateObserver.updateState(BrowserState.CAN_GO_BACK, view.canGoBack());
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Only the failing URL is kept; the code and description are dropped.
		web.errorUrl = failingUrl;
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		// Neither proceed nor cancel is called here, so the request stays pending until the held
		// handler is answered.
		web.authHandler = handler;
	}
}
