/*
 * Turns RecyclerView scroll callbacks into scroll start, scrolling and scroll end events for the
 * list's refresh listener. The list's refreshEnabled field acts as an in-scroll flag: any vertical
 * movement sets it, and going idle clears it. A start event is sent only when the list reports a
 * touch down and no scroll is under way yet. The touch flag is then cleared, so one gesture gives
 * one start event.
 */
package app.animation;

import android.support.v7.widget.RecyclerView;

final class ScrollPhaseListener extends RecyclerView.OnScrollListener {
	private PullToRefreshRecyclerView listView;
	ScrollPhaseListener(PullToRefreshRecyclerView pullToRefreshRecyclerView) {
		listView = pullToRefreshRecyclerView;
	}
	public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
        super.onScrollStateChanged(recyclerView, i);
        if (listView.refreshListener != null) {
          switch (i) {
            case RecyclerView.SCROLL_STATE_IDLE:
              // Because the flag is cleared here, each scroll sends one end event, and an idle
              // state with no earlier movement sends nothing.
              if (listView.refreshEnabled) {
                listView.refreshEnabled = false;
                listView.refreshListener.onEvent(RefreshAction.SCROLL_END);
              }
              break;
          }
        }
     }

     public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy != 0 && listView.refreshListener != null) {
          // first vertical movement while touched starts a scroll
          if (listView.touchDown && !listView.refreshEnabled) {
            PullToRefreshRecyclerView.setTouchDown(listView, false);
            listView.refreshListener.onEvent(RefreshAction.SCROLL_START);
          }
          // refreshListener is checked for null above, as onScrollStateChanged does.
          listView.refreshEnabled = true;
          listView.refreshListener.onEvent(RefreshAction.SCROLLING);
        }
     }
}
