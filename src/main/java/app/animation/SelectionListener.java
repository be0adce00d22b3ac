package app.animation;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;

/**
 * Page listener of a paged segment: when the user settles on a page, the data-source callback is
 * sent to the main handler with the widget and the section and row shown on that page.
 */
final class SelectionListener implements com.solvavo.api.ui.PageSettleListener {
	private ScrollableListWidget owner;

	SelectionListener(ScrollableListWidget widget) {
		this.owner = widget;
	}

	@Override
	public final void onPageSettled(int page) {
		// When no data-source callback is set, page changes are not reported.
		if (this.owner.dataValue == null) {
			return;
		}
		// The page is first mapped to a row index and then resolved into a section in indices[0]
		// and a row in indices[1].
		int[] indices = this.owner.indexMapper.resolve(this.owner.indexMapper.mapRowIndex(page), new int[2]);
		Message message = Message.obtain();
		message.what = 1;
		message.obj = this.owner.dataValue;
		// The callback goes in obj. The widget, section and row go under key0, key1 and key2.
		Bundle bundle = new Bundle(3);
		bundle.putSerializable("key0", this.owner);
		bundle.putSerializable("key1", indices[0]);
		bundle.putSerializable("key2", indices[1]);
		message.setData(bundle);
		KonyMain.getHandler().sendMessage(message);
	}
}
