package com.solvavo.api;

import com.solvavo.android.KonyApplication;

/**
 * Settings of the app from its build properties: "true"/"false" are Boolean, other values String,
 * missing ones null.
 */
public final class AppSettings {
	private AppSettings() {
	}

	public static Object getSetting(String name) {
		String value = KonyApplication.buildProperties.getProperty(name);
		// The test ignores case, so "TRUE" and "False" also become Booleans. Boolean.valueOf
		// ignores case as well.
		if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
			return Boolean.valueOf(value);
		}
		return value;
	}
}
