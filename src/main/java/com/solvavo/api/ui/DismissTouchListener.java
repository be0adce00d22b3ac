/*
 * Dismisses the popup when a press lands outside its bounds or an outside-touch event arrives,
 * unless the popup keeps focus.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;

/**
 * This class ensures dialog box is dismissed when touched outside the box
 * 
 */

final class DismissTouchListener implements View.OnTouchListener {
	private PopupDialog owner;

	DismissTouchListener(PopupDialog dialog) {
		owner = dialog;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		boolean done = true;

		int x = (int) event.getX();
		int y = (int) event.getY();
		KonyMain.markUserActivity();

		// Coordinates are relative to the view, so negative values or values past width or height
		// mean outside; such events count as handled even when keepFocus prevents dismissal.
		if ((event.getAction() == MotionEvent.ACTION_DOWN)
				&& ((x < 0) || (x >= owner.getWidth()) || (y < 0) || (y >= owner
						.getHeight()))) {
			 if (!owner.keepFocus) {
			KonyMain.getActContext().closeInputs();
			owner.dismiss();
			 }
		} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			 if (!owner.keepFocus) {
			KonyMain.getActContext().closeInputs();
			owner.dismiss();
			 }
		}else{
			done = false;
		}

		return done;
	}

}
