package com.solvavo.api.ui;

/**
 * Listener of a sectioned grid: onItemClicked and onItemSelected report the item at a flat position being chosen (by a tap
 * and by the keys), clearItemViews asks for the cached item views to be dropped.
 */
public interface GridItemListener {
	void onItemClicked(int position);

	void onItemSelected(int position);

	void clearItemViews();
}
