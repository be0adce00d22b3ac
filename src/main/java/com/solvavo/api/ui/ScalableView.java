package com.solvavo.api.ui;

/**
 * A view whose scale (padding or text size, as a percent) and flag its widget sets and reapplies.
 */
public interface ScalableView {
	boolean isFocusRequested();

	void setScalable(boolean flag);

	void setScalePercent(int percent);

	/**
	 * Applies the last set percent and flag again.
	 */
	void reapplyScale();
}
