package com.solvavo.api.ui;

public interface GridWidget {
	/**
	 * Receives form events through the given StateSink.
	 */
	public void setStateListener(StateSink listener);
}
