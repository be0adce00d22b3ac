package app.animation;

/**
 * Posted to the list view so the layout request runs on a later pass of the UI thread, not inside
 * the current event.
 */
final class RelayoutTask2 implements Runnable {
	private PullToRefreshRecyclerView listView;
	RelayoutTask2(PullToRefreshRecyclerView pullToRefreshRecyclerView) {
		listView = pullToRefreshRecyclerView;
	}
	public final void run() {
        listView.requestLayout();
      }
}
