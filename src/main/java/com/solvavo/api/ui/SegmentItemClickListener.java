package com.solvavo.api.ui;

import android.view.View;

/**
 * Item taps of a SegmentedListLayout: the item's selection mark is toggled, it becomes the
 * focused item, and the selection callback gets its index (counted over all rows) and new state.
 */
final class SegmentItemClickListener implements View.OnClickListener {

	private SegmentedListLayout owner;

	SegmentItemClickListener(SegmentedListLayout layout) {
		owner = layout;
	}

	@Override
	public final void onClick(View v) {
		// Toggled first so that selected holds the new state.
		boolean selected = owner.toggleSelection(v);
		owner.setFocusedItem(v);
		if (owner.selectionListener != null) {
			int index = 0;
			// Sums the sizes of the CellContainer rows before the tapped item's row, then adds its
			// place in that row. Example: rows of 3 and 4, third item of the second row gives 3 +
			// 2 = 5.
			for (int i = 0; i < owner.getChildCount(); i++) {
				View child = owner.getChildAt(i);
				if (child == v.getParent()) {
					index += ((CellContainer) child).cells.indexOf(v);
					break;
				}
				if (child instanceof CellContainer) {
					index += ((CellContainer) child).cells.size();
				}
			}
			owner.selectionListener.onItemSelected(index, selected);
		}
	}
}
