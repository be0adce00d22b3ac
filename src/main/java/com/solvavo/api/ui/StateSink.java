package com.solvavo.api.ui;

/**
 * Receives a view's state changes as key/value pairs for its widget.
 */
public interface StateSink {
	/**
	 * Key and value types vary by sender, for example TabState or BrowserState keys.
	 */
	void updateState(Object key, Object value);
}
