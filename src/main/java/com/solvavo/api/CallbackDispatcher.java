/*
 * The three invoke helpers build a message with what 1, the function in obj and the arguments in
 * its Bundle under key0, key1 and so on. KonyMain's handler then runs the function on the script
 * thread. Nothing is sent when the function or the handler is null.
 */
package com.solvavo.api;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;

/**
 * Calls script functions on the script thread with native results, and answers the platform info.
 */
public final class CallbackDispatcher {

	/**
	 * {os version, device model, manufacturer}.
	 */
	public final Object[] getPlatformInfo() {
		return new Object[]{Build.VERSION.RELEASE, Build.MODEL, Build.MANUFACTURER};
	}

	public static void invokeWithStatus(Function function, int status, String message) {
		// Status 200 with "ok" is sent as key0 = 200.0 and key1 = "ok"; the status goes as a
		// Double.
		invoke(function, new Serializable[]{Double.valueOf(status), message});
	}

	public static void invokeWithTable(Function function, LuaTable table) {
		invoke(function, new Serializable[]{table});
	}

	public static void invokeWithMessage(Function function, String message) {
		invoke(function, new Serializable[]{message});
	}

	private static void invoke(Function function, Serializable[] args) {
		Handler handler = KonyMain.getHandler();
		// The call is dropped without any queueing or error.
		if (function == null || handler == null) {
			return;
		}
		// getData creates the message's Bundle if it has none.
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = function;
		for (int i = 0; i < args.length; i++) {
			msg.getData().putSerializable("key" + i, args[i]);
		}
		// The boolean returned by sendMessage is ignored.
		handler.sendMessage(msg);
	}
}
