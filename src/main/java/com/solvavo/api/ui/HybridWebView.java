package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvavo.android.KonyMain;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.LuaTable;

/**
 * The web view of hybrid forms: a page whose forms the app shows by script calls into it. The page
 * calls the app's script functions through "androidhybrid". Each finished load is a render
 * result for the listener set; a load error is a failed one.
 */
final class HybridWebView extends WebView {
	private String startUrl;
	private LayoutListener renderListener;
	/**
	 * Set when a load starts, not when it finishes, so getWidget never starts a second load.
	 */
	boolean pageLoaded = false;
	private boolean loadFailed = false;

	HybridWebView(Context context, String startUrl) {
		super(context);
		this.startUrl = startUrl;
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		addJavascriptInterface(new KonyHybridJSInterface(1), "androidhybrid");
		setWebViewClient(new RenderClient(this));
	}

	final void setRenderListener(LayoutListener listener) {
		renderListener = listener;
	}

	/**
	 * Loads the start page again; its end is the next render result.
	 */
	final void loadPage() {
		// The previous load's error is cleared so that this load's finish can report success.
		pageLoaded = true;
		loadFailed = false;
		loadUrl(startUrl);
	}

	/**
	 * Puts the view on the activity's screen and loads the start page on first use.
	 */
	final View getWidget() {
		KonyMain main = KonyMain.getActContext();
		// Added only when the view has no parent, because a view cannot be added to a second
		// parent.
		if (main != null && getParent() == null) {
			main.viewFlipper.addView(this);
		}
		if (main != null) {
			main.viewFlipper.setDisplayedChild(main.viewFlipper.indexOfChild(this));
		}
		if (!pageLoaded) {
			loadPage();
		}
		return this;
	}

	final void reportRender(boolean success, LuaTable reason) {
		// Read into a local once, so the null check and the call use the same listener.
		LayoutListener listener = renderListener;
		if (listener != null) {
			listener.onRenderResult(success, reason);
		}
	}

	/**
	 * Turns the page's load end or load error into the render result.
	 */
	private static final class RenderClient extends WebViewClient {
		private final HybridWebView owner;

		RenderClient(HybridWebView owner) {
			this.owner = owner;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// A failed load has already reported its failure, so its finish reports nothing.
			if (!owner.loadFailed) {
				owner.reportRender(true, null);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			owner.loadFailed = true;
			LuaTable reason = new LuaTable();
			reason.setTable("errorCode", Double.valueOf(errorCode));
			reason.setTable("errorMessage", description);
			owner.reportRender(false, reason);
		}
	}
}
