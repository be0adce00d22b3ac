/*
 * Exposes one script method, parse, under the namespace kony.json: execute returns a one-element
 * array holding the table TableParser builds from the given string.
 */
package com.solvavo.api;

import com.solvavo.android.TableParser;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

/**
 * The JSON library: parse(text) gives the script table of the JSON text.
 */
public final class WidgetContext implements Library {
	private static String[] methodNames = {"parse"};

	public final Object[] execute(int methodId, Object[] args) {
		if (methodId == 0) {
			// A null, empty or non-string first argument raises script error 100 instead.
			if (args == null || args.length < 1 || !(args[0] instanceof String)) {
				throw new LuaError(100, "Error", "Invalid arguments for parse()");
			}
			return new Object[]{TableParser.parse((String) args[0])};
		}
		// Method ids other than 0 give null.
		return null;
	}

	public final String[] getMethods() {
		return methodNames;
	}

	public final String getNameSpace() {
		return "kony.json";
	}
}
