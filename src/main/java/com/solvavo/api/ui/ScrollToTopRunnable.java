/*
 * Runnable that scrolls the popup's scroll view back to its top-left corner.
 */
package com.solvavo.api.ui;

final class ScrollToTopRunnable implements Runnable {
    private PopupDialog popup;

    ScrollToTopRunnable(PopupDialog popup) {
        this.popup = popup;
    }

    @Override
    public final void run() {
        popup.scrollView.scrollTo(0, 0);
    }
}
