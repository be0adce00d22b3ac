/*
 * Posted runnable that asks the container's scroll host, if it still exists, to lay itself out
 * again.
 */
package com.solvavo.api.ui;

final class ContainerLayoutTask implements Runnable {
	private ScrollContainer container;

	ContainerLayoutTask(ScrollContainer container) {
		this.container = container;
	}

	@Override
	public final void run() {
		if (this.container.scrollView != null)
			this.container.scrollView.requestLayout();
	}
}
