package app.animation;

import com.solvavo.api.ui.ScrollHostView;

/**
 * Posted scroll of a flex container back toward the start of one axis.
 */
final class ScrollToAxisTask implements Runnable {
	private FlexContainer container;
	private ScrollHostView scrollView;
	private int axis;

	ScrollToAxisTask(FlexContainer container, ScrollHostView scrollView, int axis) {
		this.container = container;
		this.scrollView = scrollView;
		this.axis = axis;
	}

	@Override
	public final void run() {
		this.container.scrollToAxis(this.scrollView, this.axis);
	}
}
