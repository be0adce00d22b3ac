package app.animation;

import android.view.View;

/**
 * Interface to be implemented by components containing children.
 *
 */
public interface LayoutParent {
    View getChildAt(int i);

    int getChildCount();

    /**
     * Returns the width used by the layout for its children.
     */
    int getContentWidth();

    /**
     * Returns the height used by the layout for its children.
     */
    int getContentHeight();

    /**
     * Unit key used when resolving child dimensions. Children that are containers use their own
     * key instead.
     */
    long getLayoutKey();

}
