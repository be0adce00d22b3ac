package app.animation;

import com.solvavo.api.ui.v;

/**
 * Unlike the other runnables, this one always runs, even when listener is null.
 */
final class InvalidateRunnable implements Runnable {
    private FlexContainer owner;
    private v listener;
    private int index;

    InvalidateRunnable(FlexContainer layout, v scroller, int postOfChild) {
        this.owner = layout;
        this.listener = scroller;
        this.index = postOfChild;
    }

    @Override
    public final void run() {
        owner.invalidate();
        owner.invalidateIndex(listener, index);
    }
}
