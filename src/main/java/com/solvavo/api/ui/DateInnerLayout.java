/*
 * Outer layout of the date field that scales the text padding and lets a touch listener observe
 * touches. The percent is stored so reapplyScale recomputes from the field's unscaled padding
 * rather than compounding an already scaled value.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

final class DateInnerLayout extends LinearLayout implements ScalableView {
	private DatePickerField field;
  private int scalePercent;
  private boolean clickable = false;

  public DateInnerLayout(DatePickerField field, Context context) {
    super(context);
    this.field = field;
  }

	@Override
	public final void setScalable(boolean enable) {
		this.clickable = enable;
	}

	@Override
	public final void setScalePercent(int percent) {
	  this.scalePercent = percent;
		if (field.padding != null) {
			int paddingLeft = field.padding.left;
			int paddingTop = field.padding.top;
			int paddingRight = field.padding.right;
			int paddingBottom = field.padding.bottom;

        // Integer scaling truncates: a left padding of 15 at 50 percent becomes 7.
        paddingLeft = paddingLeft * percent / 100;
        paddingTop = paddingTop * percent / 100;
        paddingRight = paddingRight * percent / 100;
        paddingBottom = paddingBottom * percent / 100;
			field.textView.setPadding(paddingLeft, paddingTop, paddingRight,
					paddingBottom);
		}
	}

	@Override
	public final void reapplyScale() {
    setScalePercent(scalePercent);
	}

	@Override
	public final boolean isFocusRequested() {
		return clickable;
	}

  @Override
  public final boolean onInterceptTouchEvent(MotionEvent event) {
    // Each touch is shown to the listener first, then default interception runs, so the listener
    // observes without taking touches from children.
    if (field.touchListener != null) {
      field.touchListener.handleTouch(event);
			}

    return super.onInterceptTouchEvent(event);
		}
}
