package com.solvavo.api.ui;

import android.widget.AbsListView;

/**
 * Keeps the indexed list's sticky section header in step with the first row in view.
 */
final class HeaderScrollListener implements AbsListView.OnScrollListener {
    private IndexedListView list;

    HeaderScrollListener(IndexedListView list) {
        this.list = list;
    }

    /**
     * Scroll state changes need no header update; only the first visible row matters.
     */
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll callback, so updateHeader is called even when the first row has not
        // changed.
        this.list.updateHeader(firstVisibleItem);
    }
}
