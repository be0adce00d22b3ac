package com.solvavo.api.ui;

public interface GridWidget {
	/**
	 * Receives form events through the given StateListener.
	 */
	public void onFormEvent(StateListener listener);
}
