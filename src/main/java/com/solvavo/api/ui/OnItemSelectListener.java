/*
 * Callback that receives a wheel together with its selected item.
 */
package com.solvavo.api.ui;

public interface OnItemSelectListener {
	public void onItemSelected(WheelPickerView wheel, ListItem item);
}
