package com.solvavo.api.ui;

/**
 * Keys of the navigation state a browser view reports to its widget.
 */
final class BrowserState {
	/**
	 * Key names under which the reported navigation state is stored.
	 */
	static final String CAN_GO_FORWARD = "canGoForward";
	static final String CAN_GO_BACK = "canGoBack";

	private BrowserState() {
	}
}
