package com.solvavo.api.ui;

/**
 * Told about tab changes in a tab pager.
 */
public interface TabListener {
	/**
	 * refresh says whether the tab needs to be redrawn.
	 */
	void onTabChanged(TabPage tab, boolean refresh);
	void onTabSelected(int index);
}
