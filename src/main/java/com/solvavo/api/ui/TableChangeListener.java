/*
 * Callback that receives a Lua table when it has changed.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

public interface TableChangeListener {
	void onTableChanged(LuaTable obj);
}
