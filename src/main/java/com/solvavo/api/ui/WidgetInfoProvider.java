package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * Gives the script the place of a widget that sits in a list row: a table with its rowIndex,
 * sectionIndex and the list widget as widgetInfo, or null when the widget is in no row. The flag
 * asks for that row to become the list's selection.
 */
public interface WidgetInfoProvider {
	/**
	 * The select flag may change the list's selection as a side effect of the lookup.
	 */
	LuaTable getWidgetInfo(LuaWidget widget, boolean select);
}
