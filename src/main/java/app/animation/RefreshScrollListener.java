/*
 * Recomputes the pinned section header after each scroll by passing the first visible position,
 * minus the owner's positionOffset, to updateHeader.
 */
package app.animation;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

final class RefreshScrollListener extends RecyclerView.OnScrollListener {

    private PullToRefreshRecyclerView owner;

    RefreshScrollListener(PullToRefreshRecyclerView instance) {
        owner = instance;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int firstIndex =
                ((LinearLayoutManager) owner.getLayoutManager()).findFirstVisibleItemPosition();
        // Same position adjustment as onMeasure, so both paths agree.
        owner.updateHeader(firstIndex - owner.positionOffset);
    }
}
