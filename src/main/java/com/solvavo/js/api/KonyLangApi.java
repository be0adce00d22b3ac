/*
 * Connects script calls to one process-wide uncaught-exception handler held by KonyMain. Method id
 * 0 stores or clears a script Function there, and id 1 reads the same stored value back.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

public final class KonyLangApi implements Library {

	/**
	 * The case numbers in execute follow this order: 0 sets the handler and 1 gets it.
	 */
	private static String[] methodNames = new String[] {
			"setUncaughtExceptionHandler", "getUncaughtExceptionHandler" };

	public final Object[] execute(int methodId, Object[] params) {
		Object[] retVal = null;
		switch (methodId) {
		case 0:
			// With null or empty params, nothing changes.
			if (params != null && params.length > 0) {
				// A null or nil first argument clears the handler. Any other value that is not a
				// Function is ignored, and the previous handler stays.
				if (params[0] != null && params[0] != LuaNil.nil) {
					if (params[0] instanceof Function) {
						KonyMain.setUncaughtExceptionHandler((Function) params[0]);
					}
				}
				else {
					KonyMain.setUncaughtExceptionHandler((Function) null);
				}
			}

			break;
		case 1:
			// Returns null, not an empty array, when no handler is set.
			Function func = KonyMain.getUncaughtExceptionHandler();
			if (func != null) {
				retVal = new Object[1];
				retVal[0] = func;
			}
			break;
		}
		return retVal;
	}

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.lang";
	}

}
