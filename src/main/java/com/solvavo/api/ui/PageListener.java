package com.solvavo.api.ui;

/**
 * Told about page changes of a tab pager.
 */
public interface PageListener {
	/**
	 * Receives the tab whose page is shown or hidden for the first time.
	 */
	void onFirstVisibilityChange(ToggleItem tab);
	void initialize(int index);

}
