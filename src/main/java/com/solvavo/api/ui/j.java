package com.solvavo.api.ui;

/**
 * Listener of a sectioned grid: Q and R report the item at a flat position being chosen (by a tap
 * and by the keys), eB asks for the cached item views to be dropped.
 */
public interface j {
	void Q(int position);

	void R(int position);

	void eB();
}
