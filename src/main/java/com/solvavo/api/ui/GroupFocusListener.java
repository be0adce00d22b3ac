/*
 * Swaps a group check box between focus and normal styling as it gains or loses focus, whatever
 * its checked state.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.TextView;

final class GroupFocusListener implements View.OnFocusChangeListener
{
	private CheckBoxGroup group;
	
	GroupFocusListener(CheckBoxGroup group) {
		this.group = group;
		return;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			group.applyFocusStyle((TextView)v);
		}
		else {
			group.applyNormalStyle((TextView)v);
		}
	}
}
