/*
 * Callback that CheckBoxGroup invokes, without arguments, after the user changes any box's checked
 * state.
 */
package com.solvavo.api.ui;

public interface SelectionListener
{
	public void onSelectionChanged();
}
