package app.animation;

import com.solvavo.api.ui.ScrollHostView;

/**
 * Like ViewInvalidateRunnable, but it scrolls to the far edge of one axis. It does nothing when
 * listener is null.
 */
final class IndexedInvalidateRunnable implements Runnable {
    private FlexContainer owner;
    private ScrollHostView listener;
    private int index;

    IndexedInvalidateRunnable(FlexContainer layout, ScrollHostView scroller, int postOfChild) {
        this.owner = layout;
        this.listener = scroller;
        this.index = postOfChild;
    }

    @Override
    public final void run() {
        if (listener != null) {
            owner.invalidate();
            owner.scrollToEdge(listener, index);
        }
    }
}
