package com.solvavo.api.ui;

/**
 * Implemented by widgets that can rebuild their display when asked.
 */
public interface Refreshable {
	
	/**
	 * The refresh callback
	 */
	public void refresh(); 
}
