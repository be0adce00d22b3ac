/*
 * Deferred task that, in the restore state, scrolls to the flat position held in the first array
 * element, using a pixel offset from the caller.
 */
package app.animation;

import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToPositionTask implements Runnable {
	private RefreshAction segment;
	private int[] indices;
	private int offset;

	ScrollToPositionTask(RefreshAction refreshAction, int[] ai, int i){
		this.indices = ai;
		this.offset = i;
		this.segment = refreshAction;
	}
	public final void run() {
        // Only indices[0] is read, so the array must hold at least one element.
        if (segment.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
          ((LinearLayoutManager) segment.mLayoutManager).scrollToPositionWithOffset(indices[0], offset);
        }
      }
}
