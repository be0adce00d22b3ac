package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Page client of the Cordova browser view: lets the widget's request filter take a URL, reports
 * page start and finish to the widget's listener and the navigation state to its state listener.
 */
final class CustomWebViewClient extends WebViewClient {
	private KonyCordovaWeb web;
	private SystemWebViewEngine engine;

	CustomWebViewClient(KonyCordovaWeb web, SystemWebViewEngine engine) {
		this.web = web;
		this.engine = engine;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// True keeps the view from loading the URL itself; the widget's request filter decides.
		return web.handleRequest(url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// active is true from page start until page finish.
		web.active = true;
		if (web.pageStartedListener != null) {
			web.pageStartedListener.onToggle(true);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		web.active = false;
		if (web.pageStartedListener != null) {
			web.pageStartedListener.onToggle(false);
		}
		// Back and forward are read once the page has finished, so they count the page just
		// loaded.
		if (web.stateListener != null) {
			web.stateListener.updateState(BrowserState.CAN_GO_FORWARD, view.canGoForward());
			web.stateListener.updateState(BrowserState.CAN_GO_BACK, view.canGoBack());
		}
	}
}
