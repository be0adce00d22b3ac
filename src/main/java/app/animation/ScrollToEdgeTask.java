package app.animation;

import com.solvavo.api.ui.ScrollHostView;

/**
 * Posted scroll of a flex container to the edge of one axis.
 */
final class ScrollToEdgeTask implements Runnable {
	private FlexContainer container;
	private ScrollHostView scrollView;
	private int axis;

	ScrollToEdgeTask(FlexContainer container, ScrollHostView scrollView, int axis) {
		this.container = container;
		this.scrollView = scrollView;
		this.axis = axis;
	}

	@Override
	public final void run() {
		this.container.scrollToEdge(this.scrollView, this.axis);
	}
}
