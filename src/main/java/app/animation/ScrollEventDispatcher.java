package app.animation;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * Sends the scroll events of a segment's list (RefreshAction SCROLL_ names) to the callbacks of
 * the segment's scrolling events table, with the segment as argument.
 */
final class ScrollEventDispatcher implements StringEventListener {
	private RefreshAction segment;

	ScrollEventDispatcher(RefreshAction segment) {
		this.segment = segment;
	}

	@Override
	public final void onEvent(String action) {
		Object events = this.segment.getTable(RefreshAction.EDGE_EVENTS);
		// With no events table, or no function for the action, nothing is sent.
		if (!(events instanceof LuaTable)) {
			return;
		}
		Object handler = ((LuaTable) events).getTable(action);
		if (handler instanceof Function) {
			// The call is queued to the main handler with what 1 and the segment under "key0", not
			// run on this thread.
			Message message = Message.obtain();
			message.what = 1;
			message.obj = handler;
			Bundle bundle = new Bundle(1);
			bundle.putSerializable("key0", this.segment);
			message.setData(bundle);
			KonyMain.getHandler().sendMessage(message);
		}
	}
}
