package com.solvavo.api.ui;

/**
 * Told about page changes of a tab pager.
 */
public interface PageListener {
	/**
	 * Receives the tab page that became current.
	 */
	void onPageChanged(TabPage current);
	void initialize(int index);

}
