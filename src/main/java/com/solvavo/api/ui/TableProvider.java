/*
 * Builds a LuaTable for a gesture container widget and a selection flag.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

public interface TableProvider {
	
	public LuaTable buildTable(GestureContainerWidget widget,boolean selected);
	
}
