package app.animation;

import com.solvavo.api.ui.ScrollHostView;

/**
 * Posted scroll of a flex container back toward the start of one axis. Unlike the other
 * runnables, this one always runs, even when listener is null.
 */
final class InvalidateRunnable implements Runnable {
    private FlexContainer owner;
    private ScrollHostView listener;
    private int index;

    InvalidateRunnable(FlexContainer layout, ScrollHostView scroller, int postOfChild) {
        this.owner = layout;
        this.listener = scroller;
        this.index = postOfChild;
    }

    @Override
    public final void run() {
        owner.invalidate();
        owner.scrollToAxis(listener, index);
    }
}
