/*
 * Deferred task that asks the given pull-to-refresh list view for a new layout pass when it runs.
 */
package app.animation;

final class BindingRelayoutTask implements Runnable {
	private PullToRefreshRecyclerView listView;
	BindingRelayoutTask(PullToRefreshRecyclerView pullToRefreshRecyclerView) {
		listView = pullToRefreshRecyclerView;
	}
	public final void run() {
        listView.requestLayout();
      }
}
