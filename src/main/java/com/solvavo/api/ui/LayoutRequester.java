/*
 * Asks the container for a new layout pass; ContainerLayout posts it after width or height
 * changes.
 */
package com.solvavo.api.ui;

final class LayoutRequester implements Runnable {
    private ContainerLayout container;

    LayoutRequester(ContainerLayout container) {
        this.container = container;
    }

    @Override
    public final void run() {
        this.container.requestLayout();
    }
}
