/*
 * Posted runnable that scrolls the wrapping scroll view to the layout's measured height, and skips
 * the scroll when no activity context exists.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

final class ScrollToBottomTask implements Runnable {
    private ScrollableLinearLayout container;

    ScrollToBottomTask(ScrollableLinearLayout layout) {
        this.container = layout;
    }

    @Override
    public final void run() {
        if (KonyMain.getActContext() != null) {
            this.container.scrollView.scrollTo(0, this.container.getMeasuredHeight());
        }

    }
}
