/*
 * Requests a layout of the owning list when posted by setHeight.
 */
package app.animation;

final class RelayoutTask implements Runnable {
    private PullToRefreshRecyclerView owner;

    RelayoutTask(PullToRefreshRecyclerView instance) {
        owner = instance;
    }

    @Override
    public final void run() {
        owner.requestLayout();
    }
}
