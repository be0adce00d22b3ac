/*
 * Posted runnable that scrolls the layout's scroll view back to its origin, without any context
 * check.
 */
package com.solvavo.api.ui;

final class ScrollToTopTask implements Runnable {
    private ScrollableLinearLayout container;

    ScrollToTopTask(ScrollableLinearLayout layout) {
        this.container = layout;
    }

    @Override
    public final void run() {
        this.container.scrollView.scrollTo(0, 0);
    }
}
