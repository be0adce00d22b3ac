/*
 * Toggles the tapped view's selection in SegmentedListLayout and reports its index and new state
 * to selectionListener when one is set; the byte constructor only delegates.
 */
package com.solvavo.api.ui;

import android.view.View;

final class TabTapListener implements View.OnClickListener {
	private SegmentedListLayout owner;

	private TabTapListener(SegmentedListLayout layout) {
		owner = layout;
	}

	TabTapListener(SegmentedListLayout layout, byte b) {
		this(layout);
	}

	@Override
	public final void onClick(View v) {
		boolean flag = owner.toggleSelection(v);
		if (owner.selectionListener != null) {
			owner.selectionListener.onItemSelected(owner.indexOfItem(v), flag);
		}
	}
}
