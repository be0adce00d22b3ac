package com.solvavo.api.ui;

/**
 * A row or column container that can hold flex containers (ContainerLayout): a flex container
 * inside one sizes itself by the box's rules.
 */
public interface BoxContainer {
	/**
	 * True when the children's percentages are taken of their weighted share.
	 */
	boolean isPercentageStrict();

	/**
	 * 0 for a row, 1 for a column, as LinearLayout.
	 */
	int getOrientation();
}
