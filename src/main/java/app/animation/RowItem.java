/*
 * Joins a row's widget entry to its RowInfo and row state holder, so selection code reaches both
 * through the item.
 */
package app.animation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

final class RowItem extends WidgetEntry {
	RowInfo row;
	RowStateHolder rowState;
	
	RowItem(final SectionedList list, final LuaWidget widget,
			final LuaTable luaTable, final RowInfo row, final RowStateHolder rowState,
			final LuaTable luaTable2) {
		super(list, widget, luaTable, luaTable2);
		this.row = row;
		this.rowState = rowState;
	}
}
