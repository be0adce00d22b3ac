/*
 * Lists what a widget's layout needs from its container view: adding and removing children, row
 * and column spacing, scrolling and scroll animation, touch and scroll listeners, and the
 * selected, pressed and hover states. getContentView gives the view that holds the children, and
 * getScrollView the view that scrolls them.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import app.animation.FlexLayoutParams;
import app.animation.ScrollListener;

/**
 * A container view that lays out a widget's children and may scroll them.
 */
public interface ContainerView {
	void setRowSpacing(int spacing);

	void setColumnSpacing(int spacing);

	void animateScroll(long first, long second, boolean enabled);

	void addChild(View child, int index);

	void addChildAt(View child, int index, ViewGroup.LayoutParams params);

	void addChildWithParams(View child, ViewGroup.LayoutParams params);

	void setStyle(StateSink sink);

	void setTouchListener(FlexLayoutParams params);

	void setScrollListener(ScrollListener listener);

	void scrollToPosition(int x, int y);

	void addChildView(View child);

	ViewGroup getContentView();

	void scrollToTop();

	void scrollToBottom();

	ViewGroup getScrollView();

	void setDuration(long duration);

	void removeChildView(View child);

	void setOrientation(int orientation);

	void setSelectedState(boolean enabled);

	void setPressedState(boolean enabled);

	void setHoverState(boolean enabled);

	void setDirty(boolean enabled);

	void setLocked(boolean enabled);

	void setAnimated(boolean enabled);

	View getChildAt(int index);
}
