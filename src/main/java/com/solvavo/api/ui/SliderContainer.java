/*
 * Vertical container holding a slider and its label row; reports default size from configuration
 * values and hands each intercepted touch event to the owner's touch listener.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import app.animation.BrowserSizeProvider;
import app.animation.ConfigReader;

final class SliderContainer extends LinearLayout implements
		BrowserSizeProvider {

	private SliderWidget owner;
	
	public SliderContainer(SliderWidget widget, Context context) {
		super(context);
		owner = widget;
	}
	
	@Override
	public final long getDefaultWidth() {
		return ConfigReader.getLong("SliderWidth");
	}
	
	@Override
	public final long getDefaultHeight() {
		return ConfigReader.getLong("SliderHeight");
	}
	
	/**
	 * The listener only observes the event; the return value is the default interception result.
	 */
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (null != owner.touchListener) {
			owner.touchListener.handleTouch(event);
		}
		return super.onInterceptTouchEvent(event);
	}
}
