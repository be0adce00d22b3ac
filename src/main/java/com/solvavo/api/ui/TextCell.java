/*
 * A vertically centred row holding one TextView label. Its optional padded background can take the
 * list style's top radius.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.animation.PaddedDrawable;

final class TextCell extends LinearLayout {
	
	final SegmentedListLayout style;
	TextView label;
	PaddedDrawable background;
	boolean roundCorners = false;
	
	public TextCell(SegmentedListLayout style, Context ctx)
	{
		super(ctx);
		this.style = style;
		label = new TextView(ctx);
		addView(label);
		setGravity(Gravity.CENTER_VERTICAL);
	}
	
	public final void applyCornerRadius()
	{
		if(this.background != null)
		{
			int topRadius = 0;
			if(this.style.topStyle != null)
			{
				topRadius = this.style.topStyle.getCornerRadius();
			}
			// Rounds only when this cell asks for it and the top style has no radius of its own.
			// For example, a topStyle radius of 8 leaves the background untouched, and a null
			// topStyle counts as 0.
			if(this.roundCorners && topRadius == 0)
				this.background.setCornerRadius(this.style.topRadius);
		}
	}
}
