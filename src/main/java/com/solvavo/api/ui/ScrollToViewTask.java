/*
 * Posted runnable for smooth scrolls to a child: with a non-null captured host it invalidates the
 * container and scrolls the host to the child's left and top.
 */
package com.solvavo.api.ui;

import android.view.View;

final class ScrollToViewTask implements Runnable {
	private ScrollContainer container;
	private ScrollHostView scrollView;
	private View childView;

	ScrollToViewTask(ScrollContainer container, ScrollHostView scrollView, View childView) {
		this.container = container;
		this.scrollView = scrollView;
		this.childView = childView;
	}

	@Override
	public final void run() {
		if (this.scrollView != null) {
			this.container.invalidate();
			this.container.applyScrollToView(this.scrollView, this.childView);
		}
	}
}
