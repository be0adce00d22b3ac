/*
 * Deferred task that, in the restore state, scrolls the linear layout so the given position sits
 * one divider height from the start edge.
 */
package app.animation;

import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToOffsetTask implements Runnable {
	private RefreshAction segment;
	private int position;

	ScrollToOffsetTask(RefreshAction refreshAction, int i){
		this.position = i;
		this.segment = refreshAction;
	}
	public final void run() {
        // The cast requires mLayoutManager to be a LinearLayoutManager; any other manager throws
        // ClassCastException.
        if (this.segment.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
          ((LinearLayoutManager) this.segment.mLayoutManager).scrollToPositionWithOffset(this.position, this.segment.divider.getDividerHeight());
        }
      }
}
