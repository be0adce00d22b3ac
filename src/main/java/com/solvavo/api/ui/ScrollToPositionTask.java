/*
 * Posted runnable that scrolls the layout's scroll view to coordinates captured when it was
 * posted. It does nothing when no activity context exists.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

final class ScrollToPositionTask implements Runnable {
    private ScrollableLinearLayout container;
    private int scrollX;
    private int scrollY;

    ScrollToPositionTask(ScrollableLinearLayout layout, int x, int y) {
        this.container = layout;
        this.scrollX = x;
        this.scrollY = y;
    }

    @Override
    public final void run() {
        if (KonyMain.getActContext() != null) {
            this.container.scrollView.scrollTo(this.scrollX, this.scrollY);
        }

    }
}
