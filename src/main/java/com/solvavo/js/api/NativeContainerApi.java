/*
 * Provides one script call, getContainerView, which treats the first argument as a
 * NativeContainerWidget and returns that widget's callback arguments as the result array.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.NativeContainerWidget;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.animation.LuaValues;

public final class NativeContainerApi implements Library {
	// method name to method id
	private HashMap methodIds;
	private static String[] methodNames = new String[] { "getContainerView" };

	public NativeContainerApi() {
		methodIds = LuaValues.getMethodIds(this);
	}

	public final Object[] execute(int methodId, Object[] params) {
		Object[] retVal = null;
		// Any other id returns null. This branch needs params to hold at least one element, and
		// the first must be a NativeContainerWidget.
		if (methodId == ((Integer) methodIds.get("getContainerView")).intValue()) {
			NativeContainerWidget nativeComp = (NativeContainerWidget) params[0];
			return nativeComp.getCallbackArgs();
		}
		return retVal;
	}

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.ui.NativeContainer";
	}

}
