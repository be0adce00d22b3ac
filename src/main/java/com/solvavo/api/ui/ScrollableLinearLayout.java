/*
 * Implements ContainerView by handing child management to LinearLayout. Scrolling is done by
 * runnables posted to the wrapping scroll view, so each scroll runs later on the UI thread rather
 * than during the call. The content view and the scroll view are two distinct objects, and callers
 * must use the right one.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.animation.FlexLayoutParams;
import app.animation.ScrollListener;

/**
 * Vertical container hosted inside its own LinearLayoutScrollView. Callers add getScrollView, not this
 * view, to the hierarchy. Spacing, style, state and animation calls do nothing here.
 */
public final class ScrollableLinearLayout extends LinearLayout implements ContainerView {
    /**
     * Created in the constructor with this layout as its only child; every scroll call acts on it,
     * not on this view.
     */
    LinearLayoutScrollView scrollView;

    public ScrollableLinearLayout(Context context) {
        super(context);
        this.scrollView = new LinearLayoutScrollView(context);
        // Fill viewport stretches this layout to at least the scroll view's height when the
        // content is shorter.
        this.scrollView.setFillViewport(true);
        this.scrollView.setScrollContainer(true);
        this.scrollView.setHorizontalScrollBarEnabled(false);
        this.scrollView.setVerticalScrollBarEnabled(true);
        this.scrollView.setSmoothScrollingEnabled(true);
        // Adding itself here gives this view a parent already, so adding it to another parent as
        // well would throw.
        this.scrollView.addView(this);
    }

    @Override
    public final void setRowSpacing(int spacing) {
    }

    @Override
    public final void setColumnSpacing(int spacing) {
    }

    @Override
    public final void animateScroll(long first, long second, boolean enabled) {
    }

    @Override
    public final void addChild(View child, int index) {
        this.addView(child, index);
    }

    @Override
    public final void addChildAt(View child, int index, ViewGroup.LayoutParams params) {
        this.addView(child, index, params);
    }

    @Override
    public final void addChildWithParams(View child, ViewGroup.LayoutParams params) {
        this.addView(child, params);
    }

    @Override
    public final void setStyle(StateSink sink) {
    }

    @Override
    public final void setTouchListener(FlexLayoutParams params) {
    }

    @Override
    public final void setScrollListener(ScrollListener listener) {
    }

    @Override
    public final void scrollToPosition(int x, int y) {
        // Coordinates are captured now and applied when the posted task runs.
        if (this.scrollView != null) {
            this.scrollView.post(new ScrollToPositionTask(this, x, y));
        }

    }

    @Override
    public final void addChildView(View child) {
        this.addView(child);
    }

    @Override
    public final ViewGroup getContentView() {
        // The content view is this layout itself, while getScrollView returns the wrapper around
        // it.
        return this;
    }

    @Override
    public final void scrollToTop() {
        // Posts without a null check; the constructor always sets the scroll view.
        this.scrollView.post(new ScrollToTopTask(this));
    }

    @Override
    public final void scrollToBottom() {
        if (this.scrollView != null) {
            // The bottom target is this layout's measured height, read when the task runs, so it
            // reflects the latest measure pass.
            this.scrollView.post(new ScrollToBottomTask(this));
        }

    }

    @Override
    public final ViewGroup getScrollView() {
        return this.scrollView;
    }

    @Override
    public final void setDuration(long duration) {
    }

    @Override
    public final void removeChildView(View child) {
        this.removeView(child);
    }

    @Override
    public final void setOrientation(int orientation) {
        // Plain forward to LinearLayout's orientation setting.
        super.setOrientation(orientation);
    }

    @Override
    public final void setSelectedState(boolean enabled) {
    }

    @Override
    public final void setPressedState(boolean enabled) {
    }

    @Override
    public final void setHoverState(boolean enabled) {
    }

    @Override
    public final void setDirty(boolean enabled) {
    }

    @Override
    public final void setLocked(boolean enabled) {
    }

    @Override
    public final void setAnimated(boolean enabled) {
    }
}
