/*
 * Header strip for an indexed list: a vertically centered LinearLayout holding one full-width
 * TextView label. applyStyle sets its look from a WidgetStyle or a built-in default, and setTitle
 * sets the label text.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.animation.PaddedDrawable;

final class SectionHeaderView 
	extends LinearLayout {
	private PaddedDrawable background;
	private TextView label;

	public SectionHeaderView(IndexedListView listview, Context context) {
		super(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		label = new TextView(context);
		label.setLayoutParams(params);
		this.setLayoutParams(params);
		addView(label);
		setGravity(Gravity.CENTER_VERTICAL);
	}
	
	final void applyStyle(WidgetStyle style) {
		if (style != null) {
			if (label != null) {
				// A transparent label lets the header's own background drawable show through.
				label.setBackgroundColor(Color.TRANSPARENT);
				style.applyColorStyle(label);
			}
			Drawable drawable = style.getStyledBackground(true);
			// Only a PaddedDrawable is kept; any other drawable leaves background null, which
			// clears the header's background below.
			background = (drawable instanceof PaddedDrawable) ? (PaddedDrawable)drawable : null;
		} else if (label != null) {
			// default header look when no style is given
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, WidgetStyle.dpToPx(10));
			// Default look is 10 dp bold white sans-serif text on a blue background.
			label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			label.setTextColor(Color.WHITE);
			background = new PaddedDrawable(Color.BLUE);
		}
		setBackgroundDrawable(background);
	}
	
	final void setTitle (String s) {
		label.setText(s);
	}
}
