/*
 * Callbacks a slider client implements for value changes and the end of tracking.
 */
package com.solvavo.api.ui;

public interface SliderListener {
	void onValueChanged(final int value);

	void onValueChanging(final int value);

	void onTrackingStopped();
}
