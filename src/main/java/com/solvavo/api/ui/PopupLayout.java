/*
 * Root layout of a popup that turns back presses and outside touches into dismissal. Touches
 * follow the same bounds rule as the dismiss touch listener, but events inside fall back to
 * default handling.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyMain;

final class PopupLayout extends RelativeLayout {
	private PopupDialog owner;

	public PopupLayout(PopupDialog dialog, Context context) {
		super(context);
		owner = dialog;
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-up of back is acted on and it is always consumed; the key-down goes to
		// default handling.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
            if (owner.showListener != null) {
            	owner.showListener.onBackPressed();
            }
			// Back within 500 ms of showTime only notifies the listener; e.g. a press at 300 ms
			// leaves the popup open and unremoved.
			if ((System.currentTimeMillis() - owner.showTime) > 500L) {
				 if (!owner.keepFocus || owner.notFocusableFlag) {
				KonyMain.getActContext().closeInputs();
				owner.dismiss();
				 }
				owner.scheduleRemoval(0L);
			}
			return true;
		}
		// let app handle everything else
		return super.dispatchKeyEvent(event);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean done = true;

		int x = (int) event.getX();
		int y = (int) event.getY();
		KonyMain.markUserActivity();

		if ((event.getAction() == MotionEvent.ACTION_DOWN)
				&& ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
			 if (!owner.keepFocus) {
			KonyMain.getActContext().closeInputs();
			owner.dismiss();
			 }
		} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			 if (!owner.keepFocus) {
			KonyMain.getActContext().closeInputs();
			owner.dismiss();
			 }
		} else{
			done = super.onTouchEvent(event);
		}
		
		return done;
	}
}
