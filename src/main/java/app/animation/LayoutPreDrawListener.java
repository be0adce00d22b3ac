package app.animation;

import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;

/**
 * Runs the owner's pending scroll request just before draw.
 */
final class LayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private FlexContainer owner;

    LayoutPreDrawListener(FlexContainer view) {
        this.owner = view;
    }

    /**
     * Replays the scroll request recorded before the scroll view existed (kinds 1 to 4), with
     * smooth scrolling off so it runs at once.
     */
    @Override
    public final boolean onPreDraw() {
        boolean smooth = owner.smoothScroll;
        owner.smoothScroll = false;
        
        if (owner.pendingScrollKind == 1) {
        		owner.scrollHorizontally(owner.pendingScrollValue);
        } else if (owner.pendingScrollKind == 2) {
            owner.scrollVertically(owner.pendingScrollValue);
        } else if (owner.pendingScrollKind == 3) {
            owner.scrollToChild(owner.pendingScrollView, owner.animateScroll);
        } else if (owner.pendingScrollKind == 4) {
            owner.animateScroll(owner.scrollXValue, owner.scrollYValue, owner.animateScroll);
        }

        owner.smoothScroll = smooth;
        ViewTreeObserver vto = owner.getViewTreeObserver();

        // Stays registered only while KonyMain.ah is set and the container scrolls. Otherwise it
        // removes itself and clears the request.
        if (!KonyMain.ah || !owner.useScrollContainer) {
            vto.removeOnPreDrawListener(this);
            owner.pendingScrollKind = 0;
        }
        // Returning true lets the current frame draw.
        return true;
    }
}
