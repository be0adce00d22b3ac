package app.animation;

import android.content.Context;

import com.solvavo.api.ui.ScrollHostView;

/**
 * The scrolling frame of a flex scroll container; its only child is the container itself. Scroll
 * directions follow the flex codes: 1 horizontal, 2 vertical, 3 both, 4 none.
 */
public final class FlexScrollContainer extends ScrollHostView {
    /**
     * Only read by updateClipState.
     */
    private FlexContainer content;

    public FlexScrollContainer(FlexContainer content, Context context) {
        super(context);
        this.content = content;
    }

    /**
     * Sets the scroll direction from a flex code.
     */
    public final void setLayoutMode(int layoutMode) {
        // Codes 1 and 2 are exchanged on the way to setScrollDirection; 3, 4 and any other value
        // pass through unchanged.
        switch (layoutMode) {
            case 1:
                setScrollDirection(2);
                break;
            case 2:
                setScrollDirection(1);
                break;
            default:
                setScrollDirection(layoutMode);
                break;
        }
    }

    /**
     * Bounces at the content edges when enabled.
     */
    public final void setBounces(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    /**
     * Clipping is turned on again only while the content container clips too.
     */
    public final void updateClipState(boolean clip) {
        // The frame can turn clipping off on its own, but turns it on only when the content
        // container clips as well.
        boolean effective = clip && this.content.isClipToBounds();
        setClipChildren(effective);
        setClipToPadding(effective);
    }
}
