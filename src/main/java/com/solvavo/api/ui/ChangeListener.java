/*
 * Callback with no arguments, used to signal that something changed.
 */
package com.solvavo.api.ui;

public interface ChangeListener {
	void onChanged();
}
