/*
 * Posted runnable that redraws the container, then scrolls the captured host to its end for the
 * captured axis; applyScrollToEnd itself handles a null host.
 */
package com.solvavo.api.ui;

final class ScrollToEndTask implements Runnable {
	private ScrollContainer container;
	private ScrollHostView scrollView;
	private int position;

	ScrollToEndTask(ScrollContainer container, ScrollHostView scrollView, int position) {
		this.container = container;
		this.scrollView = scrollView;
		this.position = position;
	}

	@Override
	public final void run() {
		this.container.invalidate();
		this.container.applyScrollToEnd(this.scrollView, this.position);
	}
}
