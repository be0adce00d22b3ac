/*
 * Shared by all check boxes of one CheckBoxGroup: a checked box takes the focus style, an
 * unchecked one the normal style, and changes made by the user notify the group's
 * SelectionListener.
 */
package com.solvavo.api.ui;

import android.widget.CompoundButton;

final class GroupCheckedListener implements CompoundButton.OnCheckedChangeListener
{
	private CheckBoxGroup group;
	
	GroupCheckedListener(CheckBoxGroup group) {
		this.group = group;
		return;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		final CheckItem item = (CheckItem) buttonView.getTag();
		
		if (isChecked) {
			group.applyFocusStyle(item.checkBox);
		}
		else {
			group.applyNormalStyle(item.checkBox);
		}
		// Skipped while the group changes boxes itself, which sets programmaticChange.
		if(!group.programmaticChange && group.listener != null) {
			group.listener.onSelectionChanged();
		}
	}
}
