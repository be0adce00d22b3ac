package com.solvavo.api;

import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Native results to script tables.
 */
public final class TableLib {
	private TableLib() {
	}

	/**
	 * Each entry becomes a string field of the table; null gives an empty table.
	 */
	public static LuaTable convertToLuaTable(Hashtable<String, String> values) {
		LuaTable table = new LuaTable();
		if (values != null) {
			for (Enumeration<String> keys = values.keys(); keys.hasMoreElements();) {
				String key = keys.nextElement();
				// A Hashtable holds no null keys or values, so every entry becomes a field.
				table.setTable(key, values.get(key));
			}
		}
		return table;
	}
}
