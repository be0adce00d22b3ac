package com.solvavo.api.ui;

/**
 * Told by a paged list when the page in view changes and when a page is tapped.
 */
public interface PageScrollListener {
    /**
     * Both callbacks pass the page index rather than a view.
     */
    void onPositionChanged(int index);

    void onPositionClicked(int index);
}
