/*
 * Posted runnable that re-lays out the container's current scroll host, if it has not been
 * cleared.
 */
package com.solvavo.api.ui;

final class ScrollViewLayoutTask implements Runnable {
	private ScrollContainer container;

	ScrollViewLayoutTask(ScrollContainer container) {
		this.container = container;
	}

	@Override
	public final void run() {
		if (this.container.scrollView != null)
			this.container.scrollView.requestLayout();
	}
}
