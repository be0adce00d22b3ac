/*
 * A row entry that keeps a second widget as well as the widget, values and extras held by
 * WidgetEntry.
 */
package app.animation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

final class WidgetRow extends WidgetEntry {
	LuaWidget widget2;

	WidgetRow(ListBase listBox2, LuaWidget kMWidget, LuaWidget kMWidget2, LuaTable luaTable, LuaTable luaTable2) {
		super(listBox2, kMWidget, luaTable, luaTable2);
		this.widget2 = kMWidget2;
	}
}
