package com.solvavo.api.ui;

/**
 * Told about tab changes in a tab pager.
 */
public interface TabListener {
	/**
	 * checked says whether the tab item is now checked.
	 */
	void onStateChanged(ToggleItem tab, boolean checked);
	void onTabSelected(int index);
}
