package app.animation;

import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;

/**
 * Runs a pending layout on the owner just before draw, according to layoutMode. Modes other than 1
 * to 4 fall back to a full layout.
 */
final class LayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private FlexContainer owner;

    LayoutPreDrawListener(FlexContainer view) {
        this.owner = view;
    }

    @Override
    public final boolean onPreDraw() {
        boolean needsLayout = owner.consumeDirty();
        // Takes the dirty flag, then writes the same value back.
        owner.setDirty(needsLayout);
        owner.layoutInProgress = false;
        
        if (owner.layoutMode == 1) {
        		owner.layoutAll(owner.layoutArg);
        } else if (owner.layoutMode == 2) {
            owner.layoutAt(owner.layoutArg);
        } else if (owner.layoutMode == 3) {
            owner.layoutSized(owner.pendingWidth, owner.pendingSpec);
        } else if (owner.layoutMode == 4) {
            owner.layoutPositioned(owner.pendingLeft, owner.pendingTop, owner.pendingSpec);
        } else {
            owner.layoutAll(owner.layoutArg);
        }

        owner.layoutInProgress = true;
        ViewTreeObserver vto = owner.getViewTreeObserver();

        // Stays registered only while both KonyMain.ah and continuousLayout are set. Otherwise it
        // removes itself and resets the mode to 0.
        if (!KonyMain.ah || !owner.continuousLayout) {
            vto.removeOnPreDrawListener(this);
            owner.resetLayoutMode(0);
        }
        // Returning true lets the current frame draw.
        return true;
    }
}
