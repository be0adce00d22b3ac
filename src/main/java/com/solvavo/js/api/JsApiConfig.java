package com.solvavo.js.api;

/**
 * Runtime mode of the script APIs: this app runs on the JS runtime.
 */
public final class JsApiConfig {
	/**
	 * Starts true. It is public and not final, so any code can change it.
	 */
	public static boolean isJsRuntime = true;

	private JsApiConfig() {
	}
}
