/*
 * Deferred task that passes its stored value to the segment's setData, turning LuaNil into null;
 * the second argument is always null.
 */
package app.animation;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class SetDataTask implements Runnable {
	private RefreshAction segment;
	private Object data;

	SetDataTask(RefreshAction refreshAction, Object obj){
		this.data = obj;
		this.segment = refreshAction;
	}
	public final void run() {
        Object removed = this.data;
        if (removed != LuaNil.nil) {
          // Any value other than LuaNil must be a LuaTable, because the cast throws otherwise.
          removed = (Object) ((LuaTable) removed);
        } else {
          removed = null;
        }
        segment.setData(((LuaTable) removed), null);
      }
}
