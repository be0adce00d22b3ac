package com.solvavo.hybrid;

import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

/**
 * The object a page in a browser widget calls as "androidhybrid": runs a global function of the
 * app's script, on the script thread, with the page's argument.
 */
public class KonyHybridJSInterface {
	/**
	 * Passed to the function as its second argument, as a Double like every script number.
	 */
	private int appInstanceId;

	public KonyHybridJSInterface(int appInstanceId) {
		this.appInstanceId = appInstanceId;
	}

	/**
	 * Returns false when the script has no function of that name.
	 */
	@JavascriptInterface
	public boolean executeFunction(String functionName, String argument) {
		// Looked up on each call, so a function defined after the page loaded is still found.
		Function function = KonyMain.getLibraryRegistry().di(functionName);
		if (function == null) {
			return false;
		}
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = function;
		Bundle bundle = new Bundle(2);
		bundle.putSerializable("key0", argument);
		bundle.putSerializable("key1", Double.valueOf(appInstanceId));
		msg.setData(bundle);
		// The call arrives on the browser's bridge thread, so the function is queued for the
		// script thread; true only means it was found.
		KonyMain.getHandler().sendMessage(msg);
		return true;
	}
}
