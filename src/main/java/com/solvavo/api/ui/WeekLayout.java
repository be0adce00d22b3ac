/*
 * Row layout for week days that measures normally and then remeasures each child at exactly one
 * seventh of the row's floored width, passing the row's measured height as an unspecified hint.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Linear layout which holds week days; children get a width that is a multiple of seven
 *
 */
final class WeekLayout extends LinearLayout {
	public WeekLayout(BaseField calendarView,Context context) {
		super(context);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childHeight = getMeasuredHeight();
		// Example: a 100 px row gives floor(100/7)×7 = 98, so each child is measured 14 px wide.
		int width=(int)Math.floor(getMeasuredWidth()/7.0)*7;
		widthMeasureSpec=MeasureSpec.makeMeasureSpec(width/7, MeasureSpec.EXACTLY);
		heightMeasureSpec=MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.UNSPECIFIED);
		final int count = getChildCount();
		for(int i=0;i<count;i++){
			final View view = getChildAt(i);
			view.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
