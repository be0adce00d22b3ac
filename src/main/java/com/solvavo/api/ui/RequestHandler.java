package com.solvavo.api.ui;

/**
 * Decides whether a URL the page navigates to is handled by the app (true) instead of being loaded.
 */
interface RequestHandler {
	/**
	 * Returning false lets the page load the URL as usual.
	 */
	public boolean handleRequest(String url);
}
