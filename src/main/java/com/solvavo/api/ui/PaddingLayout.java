/*
 * Container for the display row that acts as the owner's ScalableView: it keeps the scalable flag,
 * which isFocusRequested reports back, and the last scale percent. It rescales the owner's padding
 * from the unscaled base and repaints.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.LinearLayout;

final class PaddingLayout extends LinearLayout implements ScalableView {

	private boolean active = false;
	private SelectListView owner;
	private int percent;

	public PaddingLayout(SelectListView owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public final void setScalable(boolean active) {
		this.active = active;
	}

	@Override
	public final boolean isFocusRequested() {
		return this.active;
	}

	@Override
	public final void setScalePercent(int percent) {
		this.percent = percent;
		if(owner.basePaddingRect != null) {
			int left = owner.basePaddingRect.left;
			int top = owner.basePaddingRect.top;
			int right = owner.basePaddingRect.right;
			int bottom = owner.basePaddingRect.bottom;
			// Integer scaling from the base, e.g. base left 15 at 150 percent gives 22.
			owner.paddingRect.left = left * percent / 100;
			owner.paddingRect.top = top * percent / 100;
			owner.paddingRect.right = right * percent / 100;
			owner.paddingRect.bottom = bottom * percent / 100;
		}
		owner.applyStyles();
	}

	@Override
	public final void reapplyScale() {
		// percent is 0 until setScalePercent first runs.
		this.setScalePercent(percent);
	}
}
