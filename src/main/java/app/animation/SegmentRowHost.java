package app.animation;

import android.view.View;

/**
 * Rows of a box segment: added into a section or after the last one, removed, all sections
 * dropped, and the sections laid out again.
 */
interface SegmentRowHost {
	void addSegmentChild(View view, int section, int row, RowStateHolder rowState);

	void addChild(View view, int section, RowStateHolder rowState);

	/**
	 * A row is addressed by its section index and its row index within that section.
	 */
	void removeChild(int section, int row);

	void removeAllSections();

	void requestRelayout();
}
