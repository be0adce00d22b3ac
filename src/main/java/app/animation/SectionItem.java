/*
 * Carries a section's optional header RowInfo and a type id. The type id is -1 by default, 0 for a
 * title header and 1 for a widget-table header, as the sectioned list creates them.
 */
package app.animation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

final class SectionItem extends ListBoxSection {

	/**
	 * Null for a section without a header.
	 */
	RowInfo header;
	int typeId;
	public SectionItem(final SectionedList list) {
		super(list);
		this.typeId = -1;
	}
	
	public SectionItem(final SectionedList list, final String s, final RowInfo header, final int typeId, final LuaTable luaTable) {
		super(list, s, luaTable);
		this.typeId = -1;
		this.header = header;
		this.typeId = typeId;
	}
	
	public SectionItem(final SectionedList list, final LuaWidget widget, final LuaTable luaTable, final RowInfo header, final int typeId, final LuaTable luaTable2) {
		super(list, widget, luaTable, luaTable2);
		this.typeId = -1;
		this.header = header;
		this.typeId = typeId;
	}
}
