package com.solvavo.api.ui;

/**
 * Told the direction in which a tab pager was swiped to its new page.
 */
public interface PageSelectListener {
    /**
     * Only the swipe direction is passed, not the new page index.
     */
    void onDirectionChanged(int direction);
}
