/*
 * Scrolls its child by moving its own scroll offset. The child is measured unbounded along each
 * scrolling axis, every offset is clamped to the child's size, and touches become drags and flings
 * run by an OverScroller. onInterceptTouchEvent decides when a drag starts, onTouchEvent moves the
 * content and starts the fling, and computeScroll steps the scroller on each animation frame.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A frame that scrolls its single child vertically, horizontally or both ways, following the
 * ScrollContainer direction codes (1 vertical, 2 horizontal, 3 both, 4 none).
 */
public class ScrollHostView extends FrameLayout {
	public static final int SCROLL_VERTICAL = 1;
	/**
	 * The host starts out vertical. Codes 2 and 3 turn on horizontal scrolling, and any value
	 * other than 1, 2 or 3 scrolls neither way.
	 */
	private int direction = 1;
	private boolean scrollEnabled = true;
	private boolean standalone = true;
	private OverScroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private float lastX;
	private float lastY;
	/**
	 * Stays true while a drag owns the gesture, so interception keeps taking events away from the
	 * child.
	 */
	private boolean dragging = false;

	public ScrollHostView(Context context) {
		super(context);
		this.scroller = new OverScroller(context);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScrollDirection(int direction) {
		this.direction = direction;
		// The direction changes how the child is measured, so a new layout pass is requested.
		requestLayout();
	}

	public void setScrollMode(int mode) {
		setScrollDirection(mode);
	}

	public void setScrollEnabled(boolean enabled) {
		this.scrollEnabled = enabled;
	}

	/**
	 * A host that is not standalone lets no parent take a drag it has started.
	 */
	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
	}

	public void setChildrenFocusable(boolean focusable) {
		setDescendantFocusability(focusable ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}

	private boolean scrollsX() {
		// setScrollEnabled(false) turns off both axes without changing how the child is measured.
		return this.scrollEnabled && (this.direction == 2 || this.direction == 3);
	}

	private boolean scrollsY() {
		return this.scrollEnabled && (this.direction == 1 || this.direction == 3);
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		measureChildWithMargins(child, parentWidthMeasureSpec, 0, parentHeightMeasureSpec, 0);
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// Along a scrolling axis the child gets the host's size only as a hint, in UNSPECIFIED
		// mode, so it can grow past the host. The other axis uses the normal spec less padding.
		// Margins and used sizes are not subtracted.
		int widthSpec = (this.direction == 2 || this.direction == 3)
				? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentWidthMeasureSpec), MeasureSpec.UNSPECIFIED)
				: getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
		int heightSpec = (this.direction == 1 || this.direction == 3)
				? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentHeightMeasureSpec), MeasureSpec.UNSPECIFIED)
				: getChildMeasureSpec(parentHeightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
		child.measure(widthSpec, heightSpec);
	}

	private int maxScrollX() {
		// For example, a child 1500 high in a host 600 high gives a vertical limit of 900. A
		// smaller child, or no child, gives 0.
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getMeasuredWidth() - getWidth());
	}

	private int maxScrollY() {
		return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getMeasuredHeight() - getHeight());
	}

	/**
	 * Keeps the position inside the content. Example: content 1000 wide in a 400 wide host stops
	 * at x 600.
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), Math.max(0, Math.min(y, maxScrollY())));
	}

	public final void smoothScrollTo(int x, int y) {
		int targetX = Math.max(0, Math.min(x, maxScrollX()));
		int targetY = Math.max(0, Math.min(y, maxScrollY()));
		// Any running fling is stopped first, so the new animation starts from the current offset.
		// The target is clamped before the distance is worked out.
		this.scroller.forceFinished(true);
		this.scroller.startScroll(getScrollX(), getScrollY(), targetX - getScrollX(), targetY - getScrollY());
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the scroller's position through the clamping scrollTo and asks for
		// another frame until the scroller finishes.
		if (this.scroller.computeScrollOffset()) {
			scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!scrollsX() && !scrollsY()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			this.lastX = event.getX();
			this.lastY = event.getY();
			// A touch that lands during a fling is taken at once, so it stops the fling instead of
			// reaching the child.
			this.dragging = !this.scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(event.getX() - this.lastX);
			float dy = Math.abs(event.getY() - this.lastY);
			// Only movement along a scrolling axis counts, so a horizontal swipe in a
			// vertical-only host never starts a drag.
			if ((scrollsX() && dx > this.touchSlop) || (scrollsY() && dy > this.touchSlop)) {
				startDrag(event);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.dragging = false;
			break;
		}
		return this.dragging;
	}

	private void startDrag(MotionEvent event) {
		this.dragging = true;
		// Resetting the last position makes the first drag step start from here, so the content
		// does not jump by the slop distance.
		this.lastX = event.getX();
		this.lastY = event.getY();
		ViewParent parent = getParent();
		if (!this.standalone && parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!scrollsX() && !scrollsY()) {
			return false;
		}
		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		this.velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			this.scroller.forceFinished(true);
			this.lastX = event.getX();
			this.lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!this.dragging) {
				startDrag(event);
			}
			// The offset moves against the finger. A finger going from x 300 to x 280 gives dx 20
			// and raises scrollX by 20.
			int dx = scrollsX() ? (int) (this.lastX - event.getX()) : 0;
			int dy = scrollsY() ? (int) (this.lastY - event.getY()) : 0;
			this.lastX = event.getX();
			this.lastY = event.getY();
			scrollTo(getScrollX() + dx, getScrollY() + dy);
			break;
		case MotionEvent.ACTION_UP:
			this.velocityTracker.computeCurrentVelocity(1000);
			// The velocity is in pixels per second and is negated for the same reason as dx. The
			// fling is bounded to 0 to max on each axis.
			int vx = scrollsX() ? (int) -this.velocityTracker.getXVelocity() : 0;
			int vy = scrollsY() ? (int) -this.velocityTracker.getYVelocity() : 0;
			this.scroller.fling(getScrollX(), getScrollY(), vx, vy, 0, maxScrollX(), 0, maxScrollY());
			postInvalidateOnAnimation();
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// ACTION_UP falls through to here as well, so the tracker is recycled at the end of
			// every gesture.
			this.dragging = false;
			this.velocityTracker.recycle();
			this.velocityTracker = null;
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
