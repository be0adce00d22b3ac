/*
 * Posted runnable for smooth position scrolls: with a non-null captured host it invalidates the
 * container and applies the position scroll on that host.
 */
package com.solvavo.api.ui;

final class SmoothScrollToPositionTask implements Runnable {
	private ScrollContainer container;
	private ScrollHostView scrollView;
	private int position;

	SmoothScrollToPositionTask(ScrollContainer container, ScrollHostView scrollView, int position) {
		this.container = container;
		this.scrollView = scrollView;
		this.position = position;
	}

	@Override
	public final void run() {
		if (this.scrollView != null) {
			this.container.invalidate();
			this.container.applyScrollPosition(this.scrollView, this.position);
		}
	}
}
