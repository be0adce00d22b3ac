/*
 * Holds one list box section, built from either a section widget with its values and data or an id
 * with data. None of the constructors sets rows, so it stays null until it is assigned.
 */
package app.animation;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

class ListBoxSection {
	Vector rows;
	String id;
	ListBoxSection(KMListBox listBox){}
	LuaTable data;
	LuaWidget widget;
	LuaTable values;

	public ListBoxSection(KMListBox listBox, LuaWidget kMWidget, LuaTable luaTable, LuaTable data2) {
		this.widget = kMWidget;
		this.values = luaTable;
		this.data = data2;
	}

	ListBoxSection(KMListBox listBox, String string, LuaTable data) {
		this.id = string;
		this.data = data;
	}
}
