package app.animation;

import android.view.View;

import com.solvavo.api.ui.ScrollHostView;

/**
 * Posted scroll of a flex container to one of its children, run after pending layout.
 */
final class ScrollToViewTask implements Runnable {
	private FlexContainer container;
	private ScrollHostView scrollView;
	private View childView;

	ScrollToViewTask(FlexContainer container, ScrollHostView scrollView, View childView) {
		this.container = container;
		this.scrollView = scrollView;
		this.childView = childView;
	}

	@Override
	public final void run() {
		this.container.scrollToView(this.scrollView, this.childView);
	}
}
