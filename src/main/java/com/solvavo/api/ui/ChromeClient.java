/*
 * Connects the browser view's page to the activity. A file request starts the activity's chooser
 * under FILE_CHOOSER_REQUEST and keeps the page's callback on the widget. A full-screen video is
 * put in a black container over the window's decor view until the page hides it. The widget's
 * fileCallback, customViewCallback and fullscreenContainer fields carry this state from one call
 * to the next.
 */
package com.solvavo.api.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.solvavo.android.KonyMain;

/**
 * Chrome client of the plain browser view: full-screen video on the decor view when the widget
 * allows it, and the page's file chooser, whose result comes back through FileChooserResultHandler.
 */
final class ChromeClient extends WebChromeClient {
	static final int FILE_CHOOSER_REQUEST = 1001;
	private KonyWeb web;

	ChromeClient(KonyWeb web) {
		this.web = web;
	}

	@Override
	public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
		// Returning false without an activity tells the WebView the chooser was not shown, and the
		// callback is not kept.
		if (KonyMain.getActivityContext() == null) {
			return false;
		}
		// A chooser request that is still pending is answered with null before its callback is
		// replaced, so the earlier request gets a value.
		if (web.fileCallback != null) {
			web.fileCallback.onReceiveValue(null);
		}
		web.fileCallback = callback;
		web.createScriptHandler();
		Intent intent = params.createIntent();
		KonyMain.getActivityContext().startActivityForResult(intent, FILE_CHOOSER_REQUEST);
		return true;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (!web.fullscreenEnabled || KonyMain.getActivityContext() == null) {
			super.onShowCustomView(view, callback);
			return;
		}
		// An earlier full-screen view is taken off the decor view and told it is hidden before the
		// new one replaces it, so two containers never stack.
		if (web.customViewCallback != null) {
			((FrameLayout) KonyMain.getActContext().getWindow().getDecorView()).removeView(web.fullscreenContainer);
			web.customViewCallback.onCustomViewHidden();
		}
		web.fullscreenContainer = new FrameLayout(web.context);
		web.fullscreenContainer.setBackgroundColor(0xff000000);
		web.fullscreenContainer.setClickable(true);
		web.fullscreenContainer.addView(view);
		web.customViewCallback = callback;
		// The height is the display's height in pixels, e.g. 1920 on a 1080x1920 screen, while the
		// width matches the decor view.
		int height = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
		((FrameLayout) KonyMain.getActContext().getWindow().getDecorView()).addView(web.fullscreenContainer,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
	}

	@Override
	public void onHideCustomView() {
		// Only a view that this client put up is removed. The fields are cleared so that a later
		// onShowCustomView does not remove or hide it again.
		if (web.customViewCallback != null) {
			((FrameLayout) KonyMain.getActContext().getWindow().getDecorView()).removeView(web.fullscreenContainer);
			web.customViewCallback.onCustomViewHidden();
			web.customViewCallback = null;
			web.fullscreenContainer = null;
		}
		super.onHideCustomView();
	}
}
