/*
 * Turns a row click into message 1 on the app handler. The message carries the list box's target
 * as obj, and a bundle with the list box, both indices, the flag and a DropMultipleTaps entry.
 */
package app.animation;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;

final class ListBoxRowTapDispatcher implements RowEventListener {
	private KMListBox listBox;

	ListBoxRowTapDispatcher(KMListBox listBox1) {
		this.listBox = listBox1;
	}

	@Override
	public final void onItemClick(int i, int i2, boolean z) {
		Message obtain = Message.obtain();
		obtain.what = 1;
		obtain.obj = listBox.target;
		int i3 = 4;
		// The capacity is only a sizing hint; the bundle holds five entries.
		Bundle bundle = new Bundle(i3);
		bundle.putSerializable("key0", listBox);
		bundle.putSerializable("key1", i);
		bundle.putSerializable("key2", i2);
		bundle.putSerializable("key3", z);
		bundle.putSerializable("DropMultipleTaps", true);
		obtain.setData(bundle);
		KonyMain.getHandler().sendMessage(obtain);
	}
}
