/*
 * Deferred task that reloads the segment's data, but only if the widget is still in the restore
 * state when it runs.
 */
package app.animation;

import com.solvavo.api.ui.LuaWidget;

final class ReloadTask implements Runnable {
	private RefreshAction segment;

	ReloadTask(RefreshAction segAction) {
		this.segment = segAction;
	}
	public void run()
    {
      if (segment.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
        segment.reloadData();
      }
    }
}
