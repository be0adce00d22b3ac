/*
 * A section with an extra third widget. Its constructors match the three ListBoxSection forms.
 * Only the widget form sets widget3, so it stays null for the other two.
 */
package app.animation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

final class WidgetSection extends ListBoxSection {
	LuaWidget widget3;

	public WidgetSection(ListBase listBox) {
		super(listBox);
	}

	WidgetSection(ListBase listBox2, LuaWidget kMWidget, LuaWidget kMWidget2, LuaTable luaTable, LuaTable data) {
		super(listBox2, kMWidget, luaTable, data);
		this.widget3 = kMWidget2;
	}

	public WidgetSection(ListBase listBox2, String string, LuaTable data) {
		super(listBox2, string, data);
	}
}
