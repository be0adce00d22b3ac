/*
 * Deferred task that tells the segment's adapter that one item changed, but only while the widget
 * is in the restore state.
 */
package app.animation;

import com.solvavo.api.ui.LuaWidget;

final class NotifyItemChangedTask implements Runnable {
	private RefreshAction segment;
	private int offset;

	NotifyItemChangedTask(RefreshAction refreshAction, int i){
		this.offset = i;
		this.segment = refreshAction;
	}
	public final void run() {
        try {
          if (segment.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            segment.adapter.notifyItemChanged(offset);
          }
        } catch (IllegalStateException e) {
          return;
        }
      }
}
