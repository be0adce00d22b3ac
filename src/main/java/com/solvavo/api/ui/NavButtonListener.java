/*
 * Turns button clicks into navigation events for SegmentedListLayout: prevButton reports
 * onNavigate(true), any other view false, and nothing is sent without an eventListener.
 */
package com.solvavo.api.ui;

import android.view.View;

final class NavButtonListener implements View.OnClickListener {
	private SegmentedListLayout owner;

	NavButtonListener(SegmentedListLayout layout) {
		owner = layout;
	}

	@Override
	public final void onClick(View v) {
		if (owner.eventListener != null) {
			if (v == owner.prevButton) {
				owner.eventListener.onNavigate(true);
			} else {
				owner.eventListener.onNavigate(false);
			}
		}
	}
}
