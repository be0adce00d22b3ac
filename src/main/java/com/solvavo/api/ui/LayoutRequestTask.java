/*
 * Posted runnable that asks the given scroll container itself to lay out again.
 */
package com.solvavo.api.ui;

final class LayoutRequestTask implements Runnable {
	private ScrollContainer container;

	LayoutRequestTask(ScrollContainer container) {
		this.container = container;
	}

	@Override
	public final void run() {
		this.container.requestLayout();
	}
}
