/*
 * A queued task that calls setData with its value, passing null for the Lua nil sentinel.
 */
package app.animation;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class DataSetter implements Runnable {
	private KMListBox listBox;
	private Object data;

	DataSetter(KMListBox listBox1, Object object) {
		this.listBox = listBox1;
		this.data = object;
	}

	@Override
	public final void run() {
		// Any value other than nil must be a LuaTable, or the cast throws.
		listBox.setData(data != LuaNil.nil ? (LuaTable) data : null);
	}
}
