/*
 * Handles a selection. It reads the row, the section and a flag from arguments 1 to 3 and notifies
 * the list box. When a script callback is set, it hands on the same array with both indices
 * replaced.
 */
package app.animation;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class ListBoxSelectionCallback extends Function {
	private KMListBox listBox;

	ListBoxSelectionCallback(KMListBox listBox2) {
		this.listBox = listBox2;
	}

	@Override
	public final Object[] execute(Object[] objArr) throws Exception {
		// Argument 0 is not read here. Wrong types in slots 1 to 3 throw ClassCastException.
		int intValue = ((Integer) objArr[1]).intValue();
		int intValue2 = ((Integer) objArr[2]).intValue();
		boolean booleanValue = ((Boolean) objArr[3]).booleanValue();
		this.listBox.notifySelection(intValue, intValue2, booleanValue);
		Object obj = this.listBox.callback;
		if (!(obj == LuaNil.nil || obj == null)) {
			// hand the offset indices on to the script callback
			objArr[1] = LuaValues.getCachedDouble(LuaValues.adjustIndex(intValue, 1));
			objArr[2] = LuaValues.getCachedDouble(LuaValues.adjustIndex(intValue2, 1));
			((Function) obj).execute(objArr);
		}
		// Returns null whether or not the script callback ran.
		return null;
	}
}
