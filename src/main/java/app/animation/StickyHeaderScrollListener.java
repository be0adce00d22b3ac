/*
 * Scroll listener that, on every scroll, feeds the list's sticky header the first visible position
 * minus scrollOffset.
 */
package app.animation;

import android.widget.AbsListView;

final class StickyHeaderScrollListener implements AbsListView.OnScrollListener {
    private PullRefreshListView list;
    StickyHeaderScrollListener(PullRefreshListView p) {
        list = p;
    }
    
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Example: first visible 5 with scrollOffset 2 updates the header for 3.
        list.updateStickyHeader(firstVisibleItem-list.scrollOffset);
    }

    
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {}
}
