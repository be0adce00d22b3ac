/*
 * Turns gestures on a paged grid view into scrolling and selection. A fling starts the pager's
 * scroller horizontally and posts message 1039, unless flag bit 8 is already set. A tap-up records
 * whether the tap may count. A confirmed tap then either scrolls to a side child that the tap hit
 * or reports a click on the selected position.
 */
package com.solvavo.api.ui;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class PagerGestureListener extends GestureDetector.SimpleOnGestureListener {
	private GridViewBase pager;
	/**
	 * Set by onSingleTapUp and read by onSingleTapConfirmed. It is true only when neither flag bit
	 * 8 nor bit 16 was set at tap-up.
	 */
	private boolean tapPending;

	PagerGestureListener(GridViewBase pager) {
		this.pager = pager;
	}

	// Searches from the selected child in the given direction (1 or -1) for the child whose transformed bounds contain x; returns -1 if none does.
	private int findChildAt(int x, int direction) {
		int index = 0;
		Matrix matrix = new Matrix();
		RectF bounds = new RectF();
		RectF mapped = new RectF();
		int last;
		if(direction == 1) {
			index = this.pager.selectedChild + 1;
			last = this.pager.getChildCount() - 1;
		} else if(direction == -1) {
			index = this.pager.selectedChild - 1;
			last = 0;
		} else {
			last = 0;
		}

		while(direction == 1 && index <= last || direction == -1 && index >= last) {
			View child = this.pager.getChildAt(index);
			bounds.left = 0.0F;
			bounds.top = 0.0F;
			bounds.right = child.getWidth();
			bounds.bottom = child.getHeight();
			this.pager.getChildMatrix(child, matrix);
			matrix.mapRect(mapped, bounds);
			// mapped.right minus bounds.right is how far the transform shifts the right edge, so
			// the test uses each child's transformed horizontal extent.
			if(x > child.getLeft() + mapped.left && x < child.getRight() + mapped.right - bounds.right) {
				return index;
			}

			// Cleared so the next child is measured from fresh rectangles and an identity matrix.
			mapped.setEmpty();
			bounds.setEmpty();
			matrix.reset();
			if(direction == 1) {
				index++;
				continue;
			}

			if(direction == -1) {
				index--;
			}
		}

		return -1;
	}

	@Override
	public final boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
		if((this.pager.scrollFlags & 8) != 8) {
			// Assigns 8 outright, which clears any other flag bits.
			this.pager.scrollFlags = 8;
			Message message = Message.obtain();
			message.arg1 = 0;
			message.what = 1039;
			// Only horizontal velocity is used. The x range is the full int range and the y range
			// is fixed at 0.
			this.pager.scroller.fling(0, 0, (int)velocityX, 0, -2147483648, 2147483647, 0, 0);
			this.pager.handler.sendMessage(message);
		}

		return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent event) {
		// Acts only if the tap-up allowed it and the flags equal exactly 2.
		if(this.tapPending && this.pager.scrollFlags == 2) {
			int x = (int)event.getX();
			int current = this.pager.selectedChild;
			View child = this.pager.getChildAt(current);
			if(child != null) {
				int position = this.pager.selectedPosition;
				int direction = 0;
				if(x > child.getRight()) {
					int found = this.findChildAt(x, 1);
					if(found != -1) {
						// Converts a child index to a data position. For example, with child 2
						// selected at position 5, a hit on child 4 gives 7, and in circular mode
						// with 6 rows, 7 wraps to 1.
						int target = found - current + position;
						position = this.pager.circular && target >= this.pager.rowCount ? target % this.pager.rowCount : target;
						// A hit on the right side passes direction -1, and a hit on the left side
						// passes 1.
						direction = -1;
					}
				} else if(x < child.getLeft()) {
					int found = this.findChildAt(x, -1);
					if(found != -1) {
						int steps = current - found;
						int target = position - steps;
						// The wrap applies when the pager is circular and target is negative, or
						// whenever target is at least rowCount. For example, position 1, steps 3
						// and rowCount 6 give target -2, which becomes (-2 + 1*6) % 6 = 4.
						position = this.pager.circular && target < 0 || target >= this.pager.rowCount
								? (target + (int)Math.ceil((double)steps / this.pager.rowCount) * this.pager.rowCount) % this.pager.rowCount : target;
						direction = 1;
					}
				}

				if(direction != 0) {
					GridViewBase.access$1700(this.pager, position, true, direction);
				} else if(this.pager.itemClickListener != null) {
					this.pager.itemClickListener.onItemClick(position);
				}
			}
		}

		return true;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		if((this.pager.scrollFlags & 8) == 8 || (this.pager.scrollFlags & 16) == 16) {
			this.tapPending = false;
			return true;
		} else {
			this.tapPending = true;
			return false;
		}
	}
}
