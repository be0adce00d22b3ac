/*
 * One list row: its widget, its values table, which cell binding fills by data key, and a second
 * table of extras.
 */
package app.animation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

class WidgetEntry {
	LuaWidget widget;
	LuaTable values;
	LuaTable extras;

	WidgetEntry(KMListBox listBox1, LuaWidget kMWidget, LuaTable luaTable, LuaTable luaTable2) {
		this.widget = kMWidget;
		this.values = luaTable;
		this.extras = luaTable2;
	}
}
