/*
 * Lua-callable function that reads a section index, a row index and a Boolean from arguments 1 to
 * 3. It stores the two indices as the model's anchor and, if a row-scroll event handler is set,
 * passes the arguments on to it.
 */
package app.animation;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class SelectionCallback extends Function {
    private RefreshAction segment;
    SelectionCallback(RefreshAction segAction) {
		this.segment = segAction;
	}

	public Object[] execute(Object[] objArr) throws Exception {
        int intValue = ((Integer) objArr[1]).intValue();
        int intValue2 = ((Integer) objArr[2]).intValue();
        ((Boolean) objArr[3]).booleanValue();
        this.segment.model.anchorGroup = intValue;
        this.segment.model.anchorIndex = intValue2;
        Object obj = RefreshAction.getEventHandler(this.segment, RefreshAction.ROW_SCROLL_EVENT);
        if (obj != LuaNil.nil) {
            // The Integer arguments are replaced in place with cached Double values before the
            // same array is passed to the handler.
            objArr[1] = LuaValues.getCachedDouble(intValue);
            objArr[2] = LuaValues.getCachedDouble(intValue2);
            ((Function) obj).execute(objArr);
        }
        // Returns null whether or not a handler ran.
        return null;
    }
}
