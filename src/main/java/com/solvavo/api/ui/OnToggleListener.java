/*
 * Single-method callback that receives a boolean on state.
 */
package com.solvavo.api.ui;

interface OnToggleListener {
	public void onToggle(boolean on);
}
