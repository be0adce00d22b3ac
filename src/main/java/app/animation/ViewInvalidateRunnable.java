package app.animation;

import android.view.View;

import com.solvavo.api.ui.ScrollHostView;

/**
 * Posted work that redraws the owner and scrolls its container to one child. It does nothing once
 * listener is null.
 */
final class ViewInvalidateRunnable implements Runnable {
    private FlexContainer owner;
    private ScrollHostView listener;
    private View child;

    ViewInvalidateRunnable(FlexContainer layout, ScrollHostView scroller, View child) {
        this.owner = layout;
        this.listener = scroller;
        this.child = child;
    }

    @Override
    public final void run() {
        if (listener != null) {
            owner.invalidate();
            owner.scrollToView(listener, child);
        }
    }
}
