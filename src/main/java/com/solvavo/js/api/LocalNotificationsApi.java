/*
 * Routes four script notification calls by method id, in methodNames order, to static
 * LocalNotifications methods. Only setCallbacks reports a status code, and the second switch turns
 * that code into a script error once the call has returned.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.Library;
import com.solvavo.notification.LocalNotifications;
import com.solvavo.vm.LuaError;

/**
 * This class handles the native method calls of localnotifications
 * object
 * 
 * 
 */
public final class LocalNotificationsApi implements Library {
	private static String[] methodNames = new String[] { "create", "cancel", "setCallbacks", "getNotifications" };

	public final Object[] execute(int methodId, Object[] params) {
	    Object[] retVal = null;
	    // Stays 0 for every id except 2, so the error switch can only throw after setHandlers.
	    int ret = 0;
		switch (methodId) {
		case 0:
		    LocalNotifications.create(params);
		    break;
		case 1:
		    LocalNotifications.cancel(params);
		    break;
		case 2:
		    ret = LocalNotifications.setHandlers(params);
		    break;
		case 3:
		    // Only this branch yields a return array; every other id returns null.
		    retVal = LocalNotifications.getNotifications();
		    break;
		}
		// Any status other than 1400 or 1401 falls through and returns normally.
		switch(ret){
		case 1400:
		    throw new LuaError("Invalid number of arguments for kony.localnotifications API's", 101);
		case 1401:
		    throw new LuaError("Illegal arguments for kony.push API's", 102);
		}


		return retVal;
	}

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.localnotifications";
	}

}
