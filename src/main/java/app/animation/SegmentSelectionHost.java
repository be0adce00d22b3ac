package app.animation;

/**
 * Selection of a box segment: the selected row index and clearing every selection mark.
 */
interface SegmentSelectionHost {
	/**
	 * Row index of the current selection, as the box segment counts rows.
	 */
	int getSelectedIndex();

	void clearSelections();
}
