/*
 * Global-layout listener that runs once after the display view's first layout: it replays the
 * container's pending scroll to a position, the end or a child, then enables smooth scrolling,
 * clears the pending type and unregisters itself.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewTreeObserver;

final class ScrollRestoreListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private ScrollContainer container;
	private View view;

	ScrollRestoreListener(ScrollContainer container, View view) {
		this.container = container;
		this.view = view;
	}

	@Override
	public final void onGlobalLayout() {
		if (this.container.pendingType == ScrollContainer.PENDING_POSITION)
			this.container.scrollToPosition(this.container.pendingValue);
		else if (this.container.pendingType == ScrollContainer.PENDING_END)
			this.container.scrollToEnd(this.container.pendingValue);
		else if (this.container.pendingType == ScrollContainer.PENDING_VIEW)
			this.container.onChildAttached(this.container.pendingView);

		this.container.smoothScroll = true;
		this.container.pendingType = ScrollContainer.PENDING_NONE;
		this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
