/*
 * Receives evalJs results from the page's JavaScript bridge, turns "undefined" into null, passes
 * the value to the ScriptCallback stored under that id in the view's map, then removes the entry.
 */
package com.solvavo.api.ui;

import android.webkit.JavascriptInterface;

class EvalJsInterfaceCallback {

	private KonyWeb _view;

	EvalJsInterfaceCallback(KonyWeb view) {
		_view = view;
	}

	@JavascriptInterface
	public void setReturnValue(String callbackId, String value) {

		if ((value != null) && (value.equalsIgnoreCase("undefined"))) {
			value = null;
		}
		ScriptCallback indexCallback = (ScriptCallback) _view.map.get(callbackId);
		indexCallback.onResult(value);
		_view.map.remove(callbackId);
	}

}
