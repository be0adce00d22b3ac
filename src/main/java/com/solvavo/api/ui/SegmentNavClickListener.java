package com.solvavo.api.ui;

import android.view.View;

/**
 * Prev and Next buttons of a SegmentedListLayout: the Prev button navigates back, the other one
 * forward.
 */
final class SegmentNavClickListener implements View.OnClickListener {

	private SegmentedListLayout owner;

	SegmentNavClickListener(SegmentedListLayout layout) {
		owner = layout;
	}

	@Override
	public final void onClick(View v) {
		if (owner.eventListener != null) {
			// True means back; any view other than prevButton counts as forward.
			owner.eventListener.onNavigate(v == owner.prevButton);
		}
	}
}
